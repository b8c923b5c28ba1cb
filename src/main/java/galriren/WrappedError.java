package galriren;

import com.fenreren.product.error.LocalizedError;

/**
 * Reports a caught Throwable; its message shows that Throwable, or a LocalizedError's own
 * formatted message.
 */
public final class WrappedError extends LocalizedError {
    private static final String[] MESSAGES = { "\\0" };

    public WrappedError(Throwable error) {
        initCause(error);
        this.args = new String[] { error instanceof LocalizedError localized
                ? formatMessage(localized.code, localized.args, localized.getMessages()) : String.valueOf(error) };
    }

    @Override
    public final String[] getMessages() {
        return MESSAGES;
    }
}
