package app.sticker;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe collection helpers.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean contains(Collection<?> collection, Object value) {
        return collection != null && collection.contains(value);
    }

    /**
     * Adds every element of source to target (source first, target second); nulls on either side
     * do nothing.
     */
    public static <T> void addAll(Collection<? extends T> source, Collection<T> target) {
        if (source != null && target != null) {
            target.addAll(source);
        }
    }

    /**
     * Removes null entries in place. A list without nulls is left untouched, so read-only lists
     * are fine as long as they hold no nulls.
     */
    public static void removeNulls(List<?> list) {
        if (list == null) {
            return;
        }
        boolean hasNull = false;
        for (Object item : list) {
            if (item == null) {
                hasNull = true;
                break;
            }
        }
        if (!hasNull) {
            return;
        }
        Iterator<?> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Makes a parsed list safe to show: drops null entries.
     */
    public static void normalize(List<?> list) {
        removeNulls(list);
    }

    public static void processStickers(List<?> stickers) {
        removeNulls(stickers);
    }
}
