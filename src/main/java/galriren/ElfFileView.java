package galriren;

/** The header values, sections and segments of an ELF file. */
public interface ElfFileView {
    int getKind();

    int getMachine();

    int getVersion();

    Address getEntry();

    int getFileClass();

    int getOsAbi();

    int getAbiVersion();

    int getDataEncoding();

    int getFlags();

    Section[] getElements();

    Segment[] getSegments();
}
