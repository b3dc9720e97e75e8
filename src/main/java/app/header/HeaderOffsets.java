package app.header;

/**
 * Extra top offset for lists shown under the sticker preview's header. No header is placed above
 * those lists yet, so the offset is 0.
 */
public final class HeaderOffsets {

    private HeaderOffsets() {
    }

    public static int getOffset() {
        return 0;
    }
}
