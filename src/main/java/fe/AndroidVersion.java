package fe;

/**
 * Version-specific adjustments, applied from the main process's background start-up task when
 * the default style is off. No code of the app relies on an adjustment made here.
 */
public final class AndroidVersion {

    private AndroidVersion() {
    }

    public static void applyCompat() {
    }
}
