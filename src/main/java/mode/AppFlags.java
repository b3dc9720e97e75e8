package mode;

/**
 * The app's style and the features that come with it. The app is built as STYLE: the style home
 * screen, without the mix tabs, the maker, the editor, animated HD badges or the HD reward
 * campaign.
 */
public enum AppFlags {
    STYLE(true, false, false, false, false, false, false, false);

    private final boolean enabled;
    private final boolean mixStyle;
    private final boolean mixPermissionStyle;
    private final boolean animated;
    private final boolean makerEnabled;
    private final boolean editorEnabled;
    private final boolean active;
    private final boolean finished;

    AppFlags(boolean enabled, boolean mixStyle, boolean mixPermissionStyle, boolean animated,
             boolean makerEnabled, boolean editorEnabled, boolean active, boolean finished) {
        this.enabled = enabled;
        this.mixStyle = mixStyle;
        this.mixPermissionStyle = mixPermissionStyle;
        this.animated = animated;
        this.makerEnabled = makerEnabled;
        this.editorEnabled = editorEnabled;
        this.active = active;
        this.finished = finished;
    }

    /**
     * True when the style home screen (StyleActivity) is the home.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMixStyle() {
        return mixStyle;
    }

    public boolean isMixPermissionStyle() {
        return mixPermissionStyle;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isMakerEnabled() {
        return makerEnabled;
    }

    public boolean isEditorEnabled() {
        return editorEnabled;
    }

    /**
     * The HD reward campaign: while it is active and not finished, HD downloads go through the
     * reward gate.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isFinished() {
        return finished;
    }
}
