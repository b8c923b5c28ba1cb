/*
 * Holds the product's message texts in a 100-slot array that the static initializer fills once at
 * codes 1 to 12, leaving the other slots null. ErrorMessage returns this array and picks a text by
 * its numeric code.
 */
package galriren;

/**
 * This class contains messages for this product.
 */
public final class GalriRenMessages
{

    /**
     * The message texts, indexed by message code.
     */
    public static String[] messages = new String[100];

    static
    {
        // Each doubled backslash yields one literal backslash, so the text holds a backslash
        // followed by 0, the placeholder for the first argument.
        messages[1] = "The file [\\0] could not be loaded.";
        messages[2] = "The file [\\0] could not be wrote.";
        messages[3] = "Deprecated feature. Use '\\0' instead.";
        messages[4] = "Options '\\0' and '\\1' are exclusive.";
        messages[5] = "Missing '\\0' option.";
        messages[6] = "The file [\\0] is not an ELF executable file.";
        messages[7] = "Wrong section [\\0] type (found \\2, expected \\1).";
        messages[8] = "Section '\\0' size (\\1 bytes) is lower than the content size (\\2 bytes).";
        messages[9] = "Section '\\0' not found.";
        messages[10] = "Symbol '\\0' does not target a section.";
        messages[11] = "Symbol '\\0' not found.";
        messages[12] = "The file [\\0] is not an ELF archive file.";
    }

}
