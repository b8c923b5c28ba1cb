/*
 * Supplies message formats for failures with no source location, which the task's execute logs
 * under codes 0, 2 and 3 when the product run throws.
 */
package com.fenreren.product.error;

public final class SystemError extends LocalizedError {

    
    /**
     * Message formats, indexed by error code
     */
    private static String[] MESSAGES;

    static {
        // Indexed by code; each backslash-digit is replaced by that argument, so code 0 with args
        // {"-1"} formats as "[M0] - Internal limits reached (-1)."
        SystemError.MESSAGES = new String[] {
            "Internal limits reached (\\0).",
            "Unsupported feature (\\0).",
            "OutOfMemory error. Try to increase heap space using JVM option '-Xmx' (e.g. '-Xmx4096M')",
            "StackOverflow error. Try to increase stack space using JVM option '-Xss' (e.g. '-Xss2048M')",
            null
        };
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see LocalizedError#getMessages()
     */
    @Override
    public final String[] getMessages() {
        // Returns the shared static array itself.
        return SystemError.MESSAGES;
    }

}
