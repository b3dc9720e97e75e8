package diversion;

public interface DiversionListener {
    void onDiversionShow();

    /**
     * @return true when the click was handled; false lets the dialog open the link itself.
     */
    boolean onDiversionClick(String portal);
}
