package com.fenreren.product.error;

/**
 * Unchecked so a product can throw it out of run without declaring it; ProductTask.execute catches
 * and logs it.
 */
public abstract class LocalizedError extends RuntimeException {

    private static final String[] EMPTY_ARGS = new String[0];

    /**
     * Error code refer to error message contains in
     * {@link LocalizedError#getMessages()} table
     */
    public int code;

    /**
     * Error parameters as String
     */
    public String[] args = LocalizedError.EMPTY_ARGS;

    /**
     * Gets a list of messages.
     * 
     * @return a list of messages
     */
    public abstract String[] getMessages();

    /**
     * Tells whether this error makes the task terminate with errors.
     * 
     * @return true if this is an error
     */
    public boolean isError() {
        return true;
    }

    /**
     * Is an error still a Warning or definitively an Error.
     * 
     * @return true if the error is a warning, otherwise returns false (i.e.
     *         it's an error)
     */
    public boolean isWarning() {
        return false;
    }

    /**
     * Get the outcome label.
     * 
     * @return the outcome label.
     */
    public final String getLabel() {
        // Example: prefix "X" gives "X ERROR", no prefix gives "ERROR"; a warning shows "WARNING"
        // instead.
        String prefix = this.getPrefix();
        if (prefix == null) {
            prefix = "";
        } else {
            prefix += " ";
        }
        prefix = prefix + (this.isWarning() ? "WARNING" : "ERROR");
        return prefix;
    }

    /**
     * Get the label prefix.
     * 
     * @return the label prefix.
     */
    protected String getPrefix() {
        return null;
    }

    /**
     * Format message.
     * 
     * @param errorCodeParam
     *            error code
     * @param params
     *            error parameters
     * @param messages
     *            error messages
     * @return formatted message
     */
    public static String formatMessage(int errorCodeParam,
                                       String[] params,
                                       String[] messages) {
        char[] errm;
        try {
            // A code outside the table, negative included, gives "--error--" instead of throwing.
            errm = messages[errorCodeParam].toCharArray();
        } catch (ArrayIndexOutOfBoundsException e) {
            return "--error--"; //$NON-NLS-1$
        }
        int i = 0;
        int length = errm.length;
        while (i < length) {
            // A placeholder is a backslash and one digit naming the parameter index; a non-digit
            // or a missing parameter inserts "??".
            if (errm[i] == '\\') {
                String numStr = new String(new char[] { errm[i + 1] });
                int num;
                try {
                    num = Integer.parseInt(numStr);
                } catch (NumberFormatException e) {
                    num = 999999;
                }
                char[] newPart;
                try {
                    newPart = params[num].toCharArray();
                } catch (ArrayIndexOutOfBoundsException e) {
                    newPart = new char[] { '?', '?' };
                }
                int newLength = newPart.length;
                char[] newErrm;
                // Rebuilds the message: text before the placeholder, the parameter, then the text
                // after its two chars. Example: "limit (\0)." with ["-1"] becomes "limit (-1).".
                System.arraycopy(errm, 0, newErrm = new char[length - 2
                        + newLength],
                        0,
                        i);
                System.arraycopy(newPart, 0, newErrm, i, newLength);
                System.arraycopy(errm, i + 2,
                        newErrm,
                        i + newLength,
                        newErrm.length - i - newLength);
                length = length - 2 + newLength;
                // Moves past the inserted text, so a backslash inside a parameter is never
                // expanded.
                i += newLength;
                errm = newErrm;
            } else {
                i++;
            }
        }
        return "[M" + errorCodeParam + "] - " + String.valueOf(errm);
    }
}
