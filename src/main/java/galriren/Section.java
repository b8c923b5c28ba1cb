package galriren;

/**
 * This interface is used to get section informations.
 */
public interface Section
{

    /**
     * <p>
     * Returns the section data.
     * </p>
     *
     * @return the section data, <code>null</code> if the section does not exist.
     */
    public abstract byte[] getData();

    /**
     * <p>
     * Returns section address.
     * </p>
     *
     * @return the section address.
     */
    public abstract int getAddress();

    /**
     * <p>
     * Returns section size.
     * </p>
     *
     * @return the section size.
     */
    public abstract int getSize();

    /**
     * <p>
     * Returns section owner.
     * </p>
     *
     * @return the section owner.
     */
    public abstract Address getOwner();

    /**
     * <p>
     * Returns section index.
     * </p>
     *
     * @return the section index.
     */
    public abstract int getIndex();

    /**
     * <p>
     * Returns the link section index.
     * </p>
     *
     * @return the link section index.
     */
    public abstract int getLinkIndex();

    /**
     * <p>
     * Returns the info.
     * </p>
     *
     * @return the info.
     */
    public abstract int getInfo();

    /**
     * <p>
     * Returns the parent section of this section if this section is a relocation
     * section.
     * </p>
     *
     * @return the parent section.
     */
    public abstract Section getParent();

    public abstract void accept(ElfVisitor visitor);

}
