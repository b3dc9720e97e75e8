package locale;

import java.util.Locale;

public class LanguageUtils {
    /**
     * True for any Portuguese locale of the device (pt, pt-BR, pt-PT, ...).
     */
    public static boolean isPortuguese() {
        return "pt".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }
}
