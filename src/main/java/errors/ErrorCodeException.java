package errors;

/** A flow failed with a numeric code. */
public class ErrorCodeException extends Exception {
    private final int code;

    public ErrorCodeException(int code) {
        super("error code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
