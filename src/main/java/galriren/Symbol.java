package galriren;

/**
 * This interface is used to get the symbol information.
 */
public interface Symbol
{

    /**
     * Returns the name of this symbol.
     *
     * @return the name of this symbol.
     */
    byte[] getNameBytes();

    /**
     * Returns the type of this symbol.
     *
     * @return the type of this symbol.
     */
    int getType();

    /**
     * Returns the other (visibility) value of this symbol.
     *
     * @return the other value of this symbol.
     */
    int getOther();

    /**
     * Returns the bind value of this symbol.
     *
     * @return the bind value of this symbol.
     */
    int getBind();

    /**
     * Returns the value of this symbol.
     *
     * @return the value of this symbol.
     */
    Address getValue();

    /**
     * Returns the size of this symbol.
     *
     * @return the size of this symbol.
     */
    int getSize();

    /**
     * Returns the section index related to this symbol.
     *
     * @return the section index related to this symbol.
     */
    int getSectionIndex();

    /**
     * Returns the section related to this symbol.
     *
     * @return the section related to this symbol.
     */
    Section getSection();

    /**
     * Get the symbol name.
     *
     * @return the symbol name.
     */
    String getName();

    void accept(ElfVisitor visitor);

}
