package event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bag of named extras carried by events, ads and models. Null keys are ignored and a null value
 * removes the key.
 */
public class Event {
    private final Map<String, Object> extras = new ConcurrentHashMap<>();

    public void putExtra(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    public Object getExtra(String key) {
        return key == null ? null : extras.get(key);
    }

    /**
     * Returns the default when the key is missing or holds a value of another type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key, T defaultValue) {
        Object value = getExtra(key);
        if (value == null) {
            return defaultValue;
        }
        if (defaultValue != null && !defaultValue.getClass().isInstance(value)) {
            return defaultValue;
        }
        return (T) value;
    }

    /**
     * Non-string values are returned as their string form.
     */
    public String getStringExtra(String key) {
        Object value = getExtra(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        Object value = getExtra(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
