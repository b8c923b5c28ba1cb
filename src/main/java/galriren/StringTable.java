package galriren;

/** A string table section (SHT_STRTAB). */
public interface StringTable extends Section {
    byte[] getContents();
}
