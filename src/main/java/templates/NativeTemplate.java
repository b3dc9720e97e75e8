package templates;

/**
 * How a native ad is laid out in a popup host view: the compact card leaves out the media area
 * (cover_layout), the full card shows it.
 */
public class NativeTemplate {
    private final boolean showMedia;

    private NativeTemplate(boolean showMedia) {
        this.showMedia = showMedia;
    }

    public static NativeTemplate compact() {
        return new NativeTemplate(false);
    }

    public static NativeTemplate full() {
        return new NativeTemplate(true);
    }

    public boolean isShowMedia() {
        return showMedia;
    }
}
