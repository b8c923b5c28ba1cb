package galriren;

import java.util.Arrays;

/** Used to describe an UNIX archive file header and contents. */
public final class Archive
{

    /** The archive name. */
    private final String archiveName;

    /** The archive symbol table. */
    private final ArchiveSymbol[] symbols;

    /** The archive files. */
    private final ArchiveMember[] members;

    /**
     * Creates an archive file with the specified contents.
     *
     * @param name
     *            the archive name.
     * @param symbols
     *            the archive symbol table.
     * @param members
     *            the archive files.
     */
    public Archive(String name, ArchiveSymbol[] symbols,
            ArchiveMember[] members)
    {
        // The arrays are kept by reference, not copied.
        this.archiveName = name;
        this.symbols = symbols;
        this.members = members;
    }

    /**
     * Returns the archive files.
     *
     * @return the archive files.
     */
    public final ArchiveMember[] getMembers()
    {
        // The internal array is returned, so changes made by a caller alter this archive.
        return this.members;
    }

    /**
     * Returns the archive symbol table.
     *
     * @return the archive symbol table.
     */
    public final ArchiveSymbol[] getSymbols()
    {
        return this.symbols;
    }

    /**
     * Computes the hashcode.
     *
     * @return the hashcode.
     */
    @Override
    public final int hashCode()
    {
        // The hash uses the same three fields as equals, so equal archives hash alike.
        int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(this.members);
        result = prime * result
                + (this.archiveName == null ? 0 : this.archiveName.hashCode());
        return prime * result + Arrays.hashCode(this.symbols);
    }

    /**
     * Compares this archive file with the specified object.
     *
     * @param obj
     *            the object to compare.
     * @return true if this archive file is equal to the specified object, false
     *         otherwise.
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
        Archive other = (Archive) obj;
        // Members are compared with ArchiveMember.equals, which needs the same name array, not
        // just equal bytes.
        if (!Arrays.equals(this.members, other.members))
        {
            return false;
        }
        if (this.archiveName == null)
        {
            if (other.archiveName != null)
            {
                return false;
            }
        }
        else if (!this.archiveName.equals(other.archiveName))
        {
            return false;
        }
        // Symbols are compared in table order, so the same symbols in a different order make
        // archives unequal.
        if (!Arrays.equals(this.symbols, other.symbols))
        {
            return false;
        }
        return true;
    }

}
