package galriren;

/** Used to keep the header information of a single member. */
final class ArMemberHeader
{

    /** The name of the member. */
    public final byte[] name;

    /** The offset of the member, used by symbols table. */
    public final int offset;

    /** The size of the member. */
    public final int size;

    /**
     * Initializes a new header with the specified information.
     *
     * @param name
     *            the member name.
     * @param offset
     *            the member offset.
     * @param size
     *            the member size.
     */
    public ArMemberHeader(byte[] name, int offset, int size)
    {
        // The offset is the start of the 60-byte header, which is what the symbols table stores;
        // the contents begin at offset + 60.
        this.name = name;
        this.offset = offset;
        this.size = size;
    }

}
