package galriren;

/** A program header with the sections it holds. */
public interface Segment {
    int getType();

    Address getVirtualAddress();

    Address getPhysicalAddress();

    int getOffset();

    int getFlags();

    int getAlignment();

    int getMemSize();

    Section[] getSections();

    void accept(ElfVisitor visitor);
}
