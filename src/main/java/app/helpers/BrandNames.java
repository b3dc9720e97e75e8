package app.helpers;

/**
 * Brand names, indexed by the remote config "brand_type".
 */
public final class BrandNames {

    public static final String[] NAMES = {"Sticker Keyboard"};

    private BrandNames() {
    }
}
