/*
 * ELF loader error whose texts come from ElfMessages.MESSAGES.
 */
package galriren;

import com.fenreren.product.error.LocalizedError;

public final class ElfException extends LocalizedError
{
    /**
     * Report an inconsistent library with the given code.
     */
    public final ElfException withArgument(int argument)
    {
        // Selects message 2 with one argument; returning this allows throw new
        // ElfException().withArgument(n) in one expression.
        this.code           = 2;
        this.args           = new String[] { String.valueOf(argument) };
        return this;
    }

    @Override
    public final String[] getMessages()
    {
        return ElfMessages.MESSAGES;
    }

    @Override
    public final String getPrefix()
    {
        return "ELF LOADER";
    }
}
