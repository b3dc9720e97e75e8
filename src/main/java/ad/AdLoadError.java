/*
 * Immutable record of an ad load failure, holding a code, a message and an optional cause; both
 * shorter constructors delegate to the three-argument one.
 */
package ad;

/**
 * Why an ad load failed. Code 0 with the no-arg constructor means no error.
 */
public class AdLoadError {
    private final int code;
    private final String message;
    private final Throwable cause;

    public AdLoadError() {
        this(0, "no error", null);
    }

    public AdLoadError(int code, String message) {
        this(code, message, null);
    }

    public AdLoadError(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The cause is shown only by its own message, and is left out entirely when null.
        return "AdLoadError{code=" + code + ", message='" + message + '\''
                + (cause == null ? "" : ", cause=" + cause.getMessage()) + '}';
    }
}
