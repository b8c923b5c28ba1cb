package galriren;

/**
 * This interface is used to get section informations.
 */
public interface Section
{

    /**
     * <p>
     * Returns the section name.
     * </p>
     *
     * @return the section name.
     */
    public abstract byte[] getName();

    /**
     * <p>
     * Returns section type.
     * </p>
     *
     * @return the section type.
     */
    public abstract int getType();

    /**
     * <p>
     * Returns section flags.
     * </p>
     *
     * @return the section flags.
     */
    public abstract int getFlags();

    /**
     * <p>
     * Returns section address.
     * </p>
     *
     * @return the section address.
     */
    public abstract Address getAddress();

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
     * Returns the section alignment.
     * </p>
     *
     * @return the section alignment.
     */
    public abstract int getAlignment();

    /**
     * <p>
     * Returns the offset of the section inside its segment.
     * </p>
     *
     * @return the offset inside the segment.
     */
    public abstract int getSegmentOffset();

    /**
     * <p>
     * Returns the section that this section links to.
     * </p>
     *
     * @return the linked section.
     */
    public abstract Section getLink();

    public abstract void accept(ElfVisitor visitor);

}
