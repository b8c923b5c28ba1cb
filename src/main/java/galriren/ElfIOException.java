/*
 * Wraps a checked IOException in an unchecked exception so it can pass through methods that
 * declare none.
 */
package galriren;

import java.io.IOException;

final class ElfIOException extends RuntimeException {
    public ElfIOException(IOException cause) {
        super(cause);
    }

    /**
     * Both this and getCause return the wrapped IOException given to the constructor.
     */
    public final IOException getIoException() {
        return (IOException) getCause();
    }

    @Override
    public final Throwable getCause() {
        return (IOException) super.getCause();
    }
}
