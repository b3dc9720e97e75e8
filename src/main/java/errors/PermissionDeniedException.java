package errors;

/** A permission the flow needs was not granted. */
public class PermissionDeniedException extends Exception {
    public PermissionDeniedException() {
        super("permission denied");
    }
}
