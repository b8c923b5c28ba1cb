package galriren;

/**
 * One entry of the section header table, as read by ElfParser and written by ElfWriter.
 */
final class ElfSectionHeader {
    public int nameIndex;
    public int type;
    public int flags;
    public int address;
    public int offset;
    public int size;
    public int link;
    public int info;
    public int alignment;
    public int entrySize;
}
