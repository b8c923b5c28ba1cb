package galriren;

public final class ErrorMessage extends com.fenreren.product.error.LocalizedError
{

    /**
     * Returns all product messages.
     *
     * @return all product messages.
     */
    @Override
    public final String[] getMessages()
    {
        // The message code set by the builder methods indexes this shared array.
        return GalriRenMessages.messages;
    }

    /**
     * Checks whether this message is an error.
     *
     * @return true if this message is an error, false otherwise.
     */
    @Override
    public final boolean isError()
    {
        // Every message from this class is reported as an error, never as a warning.
        return true;
    }

    /**
     * Checks whether this message is an warning.
     *
     * @return true if this message is an warning, false otherwise.
     */
    @Override
    public final boolean isWarning()
    {
        return false;
    }

    /**
     * Returns the message prefix.
     *
     * @return the message prefix.
     */
    @Override
    public final String getPrefix()
    {
        return "ELF UTILS";
    }

    /** The file [\0] could not be loaded. */
    public final ErrorMessage fileNotLoaded(String Arg0)
    {
        // Each builder overwrites the code and arguments of this instance and returns it, so
        // reusing one instance replaces the earlier message.
        this.code = 1;
        this.args = new String[]
        { Arg0 };
        return this;
    }

    /** The file [\0] could not be wrote. */
    public final ErrorMessage fileNotWritten(String Arg0)
    {
        this.code = 2;
        this.args = new String[]
        { Arg0 };
        return this;
    }

    /** Missing '\0' option. */
    public final ErrorMessage missingOption(String Arg0)
    {
        this.code = 5;
        this.args = new String[]
        { Arg0 };
        return this;
    }

    /** The file [\0] is not an ELF executable file. */
    public final ErrorMessage notElfFile(String Arg0)
    {
        this.code = 6;
        this.args = new String[]
        { Arg0 };
        return this;
    }

    /** Wrong section [\0] type (found \2, expected \1). */
    public final ErrorMessage wrongSectionType(byte[] Arg0, int Arg1, int Arg2)
    {
        this.code = 7;
        // The name bytes are decoded with the platform charset; Arg1 fills \1, the expected type,
        // and Arg2 fills \2, the found type.
        this.args = new String[]
        { new String(Arg0), String.valueOf(Arg1), String.valueOf(Arg2) };
        return this;
    }

}
