package de;

/**
 * Step of the splash's background init, between copying the default stickers and preparing the
 * preset packs. It has no work: no code of the app relies on anything being set up here.
 */
public final class Initializer {

    private Initializer() {
    }

    public static void init() {
    }
}
