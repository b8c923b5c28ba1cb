package galriren;

/** A dynamic section (SHT_DYNAMIC) with its string table. */
public interface ElfStringLinkedSectionView extends Section {
    byte[] getData();

    StringTable getStringTable();
}
