package popup;

/**
 * Clicks on a {@link PopToast}, each given the id of the content shown.
 */
public interface PopToastListener {
    void onClose(int id);

    void onAction(int id);
}
