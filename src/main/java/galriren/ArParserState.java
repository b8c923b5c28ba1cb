package galriren;

/** Used to keep parsing state of current archive. */
final class ArParserState
{

    /** The data to parse. */
    public byte[] data;

    /** The current offset. */
    public int position;

    /** The names offset (-1 if no names table). */
    public int namesOffset = -1;

    /**
     * Initializes a new parser with the specified data.
     */
    public ArParserState(byte[] data)
    {
        // namesOffset stays -1 until a names table is found; readHeader rejects long-name
        // references while it is -1.
        this.data = data;
    }
}
