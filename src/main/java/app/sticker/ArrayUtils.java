package app.sticker;

import java.lang.reflect.Array;
import java.util.Collection;

public class ArrayUtils {

    /**
     * The elements as an array of the given type; an empty array for a null collection.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> items, Class<T> type) {
        T[] array = (T[]) Array.newInstance(type, items == null ? 0 : items.size());
        return items == null ? array : items.toArray(array);
    }
}
