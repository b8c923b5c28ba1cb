package galriren;

/** A program header with the sections it holds. */
public interface Segment {
    int getType();

    Address getVirtualAddress();

    Address getPhysicalAddress();

    int getFileSize();

    int getMemSize();

    int getFlags();

    int getAlignment();

    Section[] getSections();

    void accept(ElfVisitor visitor);
}
