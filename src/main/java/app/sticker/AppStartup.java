package app.sticker;

/**
 * First step of the main process's background start-up task. It has no work: no code of the app
 * relies on anything being set up here.
 */
public final class AppStartup {

    private AppStartup() {
    }

    public static void init() {
    }
}
