package usertype;

import mode.KeyboardMode;
import storage.KeyValueStore;

/**
 * The user's type, as stored under "user_type" in {@link KeyValueStore} ("personal", "business",
 * "family" or "creator"), and whether smart packs go to the app's keyboard.
 */
public final class UserTypeHelper {

    private static final String KEY_USER_TYPE = "user_type";

    private UserTypeHelper() {
    }

    /** Smart packs are sent to the app's own keyboard only while it is enabled. */
    public static boolean isSmartPackEnabled() {
        return KeyboardMode.isActive();
    }

    public static boolean isPersonal() {
        return is("personal");
    }

    public static boolean isBusiness() {
        return is("business");
    }

    public static boolean isFamily() {
        return is("family");
    }

    public static boolean isCreator() {
        return is("creator");
    }

    private static boolean is(String type) {
        return type.equals(KeyValueStore.getInstance().getString(KEY_USER_TYPE));
    }
}
