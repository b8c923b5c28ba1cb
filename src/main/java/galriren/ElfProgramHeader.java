package galriren;

/**
 * One entry of the program header table, as read by ElfParser and written by ElfWriter.
 */
final class ElfProgramHeader {
    public int type;
    public int offset;
    public int virtualAddress;
    public int physicalAddress;
    public int fileSize;
    public int memSize;
    public int flags;
    public int alignment;
}
