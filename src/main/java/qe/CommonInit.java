package qe;

/**
 * Start-up step of the processes other than the main one, run after their initializers. It has no
 * work: no code of the app relies on anything being set up here.
 */
public final class CommonInit {

    private CommonInit() {
    }

    public static void init() {
    }
}
