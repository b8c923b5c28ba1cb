package galriren;

/** A version-needs section (SHT_GNU_verneed): raw bytes, sh_info and a string table. */
public interface RawSection extends Section {
    int getInfo();

    byte[] getPayload();

    StringTable getStringTable();
}
