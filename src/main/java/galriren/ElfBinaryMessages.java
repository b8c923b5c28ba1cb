/*
 * Holds the static message templates that ElfMessage looks up by code. Only slots 0 to 2 of the
 * 100 are filled, and slot 2 takes the two arguments that withMessageArgs supplies.
 */
package galriren;

public final class ElfBinaryMessages {
    public static String[] messages;

    static {
        String[] strArr = new String[100];
        strArr[0] = "Symbol '\\0' is declared absolute with a null value. This is discouraged when used with third party linkers.";
        strArr[1] = "Symbol name '\\0' is not declared in the String section.";
        strArr[2] = "Invalid value for '\\0' field. Overflow detected when writing '\\1'.";
        messages = strArr;
    }
}
