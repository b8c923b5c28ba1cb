package galriren;

/** Used to describe a symbol of an UNIX archive file. */
public final class ArchiveSymbol
{

    /** The symbol name. */
    private final byte[] name;

    /** The member defining the symbol. */
    private final ArchiveMember member;

    /**
     * Creates a symbol with the specified name and member.
     *
     * @param name
     *            the symbol name.
     * @param member
     *            the member defining the symbol.
     */
    public ArchiveSymbol(byte[] name, ArchiveMember member)
    {
        // The name is interned by the parser, so the reference comparison in equals holds for
        // symbols from one parser.
        this.name = name;
        this.member = member;
    }

    /**
     * Returns the symbol owner.
     *
     * @return the symbol owner.
     */
    public final ArchiveMember getMember()
    {
        return this.member;
    }

    /**
     * Returns the symbol name.
     *
     * @return the symbol name.
     */
    public final byte[] getName()
    {
        return this.name;
    }

    /**
     * Computes the hashcode.
     *
     * @return the hashcode.
     */
    @Override
    public final int hashCode()
    {
        int prime = 31;
        int result = 1;
        // Hashing a symbol also hashes its member's whole contents, so the cost grows with member
        // size.
        result = prime * result
                + (this.member == null ? 0 : this.member.hashCode());
        // The name is hashed by content; equal symbols share one name array, so the hash agrees
        // with equals.
        return prime * result + new String(this.name).hashCode();
    }

    /**
     * Compares this symbol with the specified object.
     *
     * @param obj
     *            the object to compare.
     * @return true if the symbol are equal, false otherwise.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ArchiveSymbol other = (ArchiveSymbol) obj;
        if (this.member == null)
        {
            if (other.member != null)
            {
                return false;
            }
        }
        else if (!this.member.equals(other.member))
        {
            return false;
        }
        // Names are compared by reference, as in ArchiveMember.
        if (this.name != other.name)
        {
            return false;
        }
        return true;
    }

}
