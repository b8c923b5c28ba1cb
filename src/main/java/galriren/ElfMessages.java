/*
 * Error message templates for the ELF loader, indexed by code; \0 and \1 mark argument slots.
 */
package galriren;

public final class ElfMessages
{
    /**
     * Message templates, indexed by error code.
     */
    public static String[] MESSAGES = new String[50];

    /**
     * Only codes 0 to 5 are filled; the other 44 entries stay null.
     */
    static
    {
        MESSAGES[0] = "Invalid header.";
        MESSAGES[1] = "Invalid section type (\\0, type=\\1).";
        MESSAGES[2] = "Inconsistent library (code=\\0).";
        MESSAGES[3] = "Unknown relocation code (\\0).";
        MESSAGES[4] = "Unknown program header type (\\0).";
        MESSAGES[5] = "File '\\0' is not an ELF file.";
    }
}
