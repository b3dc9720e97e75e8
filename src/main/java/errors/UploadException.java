package errors;

/** Moving a pack to or from the server failed with the given error code. */
public class UploadException extends Exception {
    public UploadException(int code) {
        super("transfer failed: " + code);
    }
}
