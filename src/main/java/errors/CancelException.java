package errors;

/** The user cancelled the flow. */
public class CancelException extends Exception {
    public CancelException() {
        super("cancelled");
    }
}
