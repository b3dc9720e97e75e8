package text;

import java.util.Locale;

/**
 * Both helpers pin Locale.US so that formatted numbers and case mapping never depend on the device
 * locale.
 */
public class StringUtils {

    public static String format(String format, Object... objects) {
        return String.format(Locale.US, format, objects);
    }

    public static String toLowerCase(String str) {
        return str.toLowerCase(Locale.US);
    }
}
