package galriren;

import java.util.Arrays;

/** Used to describe an UNIX archive file content. */
public final class ArchiveMember
{

    /** The name of the member. */
    private final byte[] name;

    /** The contents of the member. */
    private final byte[] data;

    /**
     * Gets the member contents.
     *
     * @return the member contents.
     */
    public final byte[] getData()
    {
        return this.data;
    }

    /**
     * Gets the member name.
     *
     * @return the member name.
     */
    public final byte[] getName()
    {
        return this.name;
    }

    /**
     * Creates an archive file member with the specified name and contents.
     *
     * @param name
     *            the member name.
     * @param data
     *            the member contents.
     */
    public ArchiveMember(byte[] name, byte[] data)
    {
        // The parser passes interned names, so equality by name reference matches members parsed
        // by the same parser.
        this.name = name;
        this.data = data;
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
        result = prime * result + Arrays.hashCode(this.data);
        // The name is hashed by content through the platform charset; this stays consistent with
        // equals because equal members share one name array.
        return prime * result + new String(this.name).hashCode();
    }

    /**
     * Compares this archive file member with the specified object.
     *
     * @param obj
     *            the object to compare.
     * @return true if this archive file member is equal to the specified
     *         object, false otherwise.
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
        ArchiveMember other = (ArchiveMember) obj;
        if (!Arrays.equals(this.data, other.data))
        {
            return false;
        }
        // Names are compared by reference, so separate arrays with the same bytes make members
        // unequal.
        if (this.name != other.name)
        {
            return false;
        }
        return true;
    }

}
