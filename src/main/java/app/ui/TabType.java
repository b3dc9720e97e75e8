package app.ui;

/**
 * Tabs of the sticker detail page.
 */
public enum TabType {
    COMMENT
}
