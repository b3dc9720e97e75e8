/*
 * Null-tolerant string helpers. Formatting and lower-casing use Locale.US, so results do not vary
 * with the device locale. Every equality method, matches included, delegates to isEqual. isEqual
 * compares two CharSequences by content and anything else with Objects.equals.
 */
package text;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

public class StringUtils {

    public static String format(String format, Object... objects) {
        return String.format(Locale.US, format, objects);
    }

    public static String toLowerCase(String str) {
        // str must be non-null; this helper does not check for null.
        return str.toLowerCase(Locale.US);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(CharSequence str) {
        // Whitespace-only text counts as blank: "  " gives true here, while isEmpty("  ") is
        // false.
        return isEmpty(str) || TextUtils.getTrimmedLength(str) == 0;
    }

    public static boolean isEmptyText(CharSequence str) {
        return isEmpty(str);
    }

    /** True for null and for an empty CharSequence. */
    public static boolean isNull(Object obj) {
        return obj == null || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
    }

    /** Two CharSequences are compared by content, anything else with equals; null equals null. */
    public static boolean isEqual(Object a, Object b) {
        // Comparing by content lets a StringBuilder holding "abc" equal the String "abc", which
        // equals alone would not.
        if (a instanceof CharSequence && b instanceof CharSequence) {
            return TextUtils.equals((CharSequence) a, (CharSequence) b);
        }
        return Objects.equals(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameString(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameText(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalsObject(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalsText(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalsValue(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isEqualObject(Object a, Object b) {
        return isEqual(a, b);
    }

    /** Exact (not regex) comparison. */
    public static boolean matches(String str, String other) {
        return isEqual(str, other);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // null equals only null; otherwise case is folded, so "Pack" matches "PACK".
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean equalsAny(String str, String... candidates) {
        // A null candidates array gives false; a null str matches a null candidate, because
        // isEqual treats null as equal to null.
        if (candidates != null) {
            for (String candidate : candidates) {
                if (isEqual(str, candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean startsWith(String str, String prefix) {
        // Null on either side gives false instead of throwing; contains and endsWith follow the
        // same rule.
        return str != null && prefix != null && str.startsWith(prefix);
    }

    public static boolean endsWith(String str, String suffix) {
        return str != null && suffix != null && str.endsWith(suffix);
    }

    public static boolean contains(String str, String part) {
        return str != null && part != null && str.contains(part);
    }

    public static boolean containsAny(String str, String... parts) {
        // Each part goes through contains, so null parts count as non-matches.
        if (parts != null) {
            for (String part : parts) {
                if (contains(str, part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True for a non-empty string of ASCII digits only. */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only '0' to '9' pass, so "-1", "1.5" and non-ASCII digits give false.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static String trim(String str) {
        // Keeps null as null, unlike formatName, which turns null into "".
        return str == null ? null : str.trim();
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /** A display name: null becomes "", anything else is trimmed. */
    public static String formatName(String name) {
        return name == null ? "" : name.trim();
    }

    public static String formatTitle(String title) {
        // Same rule as formatName: null gives "" and anything else is trimmed.
        return formatName(title);
    }
}
