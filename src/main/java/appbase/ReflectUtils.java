package appbase;

import java.lang.reflect.Field;

/**
 * Reads a field, private ones included, declared by the object's class or one of its
 * superclasses. Null when there is no such field or it cannot be read.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    public static Object getFieldValue(Object target, String name) {
        if (target == null || name == null) {
            return null;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static Object getField(Object target, String name) {
        return getFieldValue(target, name);
    }
}
