/*
 * Reports an ELF binary problem from the shared template table under the fixed prefix. The failed
 * flag decides the kind: true makes it a warning, false an error, so isWarning and isError always
 * disagree.
 */
package galriren;

import com.fenreren.product.error.LocalizedError;

public final class ElfMessage extends LocalizedError {
    public boolean failed;

    @Override
    public final boolean isWarning() {
        return this.failed;
    }

    @Override
    public final boolean isError() {
        return !this.failed;
    }

    @Override
    public final String[] getMessages() {
        return ElfBinaryMessages.messages;
    }

    @Override
    public final String getPrefix() {
        return "ELF BINARY";
    }

    /**
     * Selects template 2 and fills its two slots with the object id and the value as decimal text,
     * then returns this so calls can be chained.
     */
    public final ElfMessage withMessageArgs(String objectId, long value) {
        this.code = 2;
        this.args = new String[]{objectId, Long.toString(value)};
        return this;
    }
}
