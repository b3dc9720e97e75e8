/*
 * Each read goes through raw, which enforces expiry lazily, and each write goes through write,
 * which sets the value and its expiry together. The array operations decode a stored value with
 * list, change the resulting list in memory and store it back with put. Most public methods are
 * aliases that forward to one of these paths. A single instance is built on first use from the
 * application context.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import db.AppContext;

/**
 * Persistent key-value store on SharedPreferences. Every value is kept as a string, so a value
 * put as one type can be read as another (an int read with getLong, a float with getString).
 * Arrays and sets are kept as a JSON array of strings. A value put with an expiry reads as absent
 * once that many ms have passed; a later put without expiry keeps it for good.
 */
public class KeyValueStore {

    private static final String PREFS = "key_value_store";
    /**
     * This file holds absolute expiry times in epoch ms under the same keys; a missing key or 0
     * means no expiry.
     */
    private static final String EXPIRY_PREFS = "key_value_store_expiry";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile KeyValueStore instance;

    private final SharedPreferences prefs;
    private final SharedPreferences expiry;

    private KeyValueStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        expiry = context.getSharedPreferences(EXPIRY_PREFS, Context.MODE_PRIVATE);
    }

    public static KeyValueStore getInstance() {
        if (instance == null) {
            synchronized (KeyValueStore.class) {
                if (instance == null) {
                    instance = new KeyValueStore(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * instance, get, getDefault and store all return the same singleton as getInstance.
     */
    public static KeyValueStore instance() {
        return getInstance();
    }

    public static KeyValueStore get() {
        return getInstance();
    }

    public static KeyValueStore getDefault() {
        return getInstance();
    }

    public static KeyValueStore store() {
        return getInstance();
    }

    /**
     * An entry past its deadline is deleted from both files on the first read after it, so every
     * getter, contains and list see it as absent. For example, a value put at 5000 with a 1000 ms
     * expiry stores 6000 and reads null from time 6000 on.
     */
    private synchronized String raw(String key) {
        long expiresAt = expiry.getLong(key, 0L);
        if (expiresAt != 0L && System.currentTimeMillis() >= expiresAt) {
            prefs.edit().remove(key).apply();
            expiry.edit().remove(key).apply();
            return null;
        }
        return prefs.getString(key, null);
    }

    /**
     * A null value clears the key, and an expiresAt of 0 clears any deadline, so remove leaves
     * nothing behind in either file.
     */
    private synchronized void write(String key, String value, long expiresAt) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
        if (expiresAt == 0L) {
            expiry.edit().remove(key).apply();
        } else {
            expiry.edit().putLong(key, expiresAt).apply();
        }
    }

    /**
     * Values that are not arrays or collections go through String.valueOf: true becomes "true", 3
     * becomes "3" and 1.5f becomes "1.5".
     */
    private static String encode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Object[]) {
            return toJson(Arrays.asList((Object[]) value));
        }
        if (value instanceof Collection) {
            return toJson((Collection<?>) value);
        }
        return String.valueOf(value);
    }

    private static String toJson(Collection<?> values) {
        JSONArray array = new JSONArray();
        for (Object v : values) {
            // Elements are stored as their string form, so a null element becomes "null" and
            // numbers come back as strings.
            array.put(String.valueOf(v));
        }
        return array.toString();
    }

    /** Saturates instead of overflowing, so Long.MAX_VALUE means "never expires". */
    private static long expiresAt(long ms) {
        long now = System.currentTimeMillis();
        // For example, now=1000 and ms=500 give 1500. An ms of 0 or less gives a time not after
        // now, so the value reads as absent from the next read on.
        return ms > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + ms;
    }

    /**
     * A missing key gives an empty list. A value that is not a JSON array, such as "abc" or "5",
     * comes back as a one-element list holding the raw string.
     */
    private List<String> list(String key) {
        List<String> result = new ArrayList<>();
        String json = raw(key);
        if (json == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                result.add(array.optString(i));
            }
        } catch (JSONException e) {
            result.add(json);
        }
        return result;
    }

    public boolean contains(String key) {
        return raw(key) != null;
    }

    public boolean hasKey(String key) {
        return contains(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        String value = raw(key);
        return value == null ? defValue : value;
    }

    public String getStringOrDefault(String key, String defValue) {
        return getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = raw(key);
        // Only "true" and "false" in any letter case are recognised; "1", "yes" or any other text
        // give defValue.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defValue;
    }

    public boolean isTrue(String key) {
        return getBoolean(key, false);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * Tries a trimmed integer first, then a decimal cast toward zero: "3.9" gives 3, "-2.5" gives
     * -2, "1e3" gives 1000 and "abc" gives defValue.
     */
    public long getLong(String key, long defValue) {
        String value = raw(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return defValue;
            }
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        // The narrowing cast keeps the low 32 bits, so a stored 4294967297 reads as 1.
        return (int) getLong(key, defValue);
    }

    public int getIntOrDefault(String key, int defValue) {
        return getInt(key, defValue);
    }

    public int getCount(String key) {
        return getInt(key, 0);
    }

    /** Never null: a missing key gives an empty array. */
    public String[] getArray(String key) {
        return list(key).toArray(new String[0]);
    }

    public String[] getStringArray(String key) {
        return getArray(key);
    }

    /**
     * Matching is exact and case-sensitive against the decoded list; a non-array value is compared
     * as a one-element list.
     */
    public boolean contains(String key, String value) {
        return list(key).contains(value);
    }

    public boolean containsInSet(String key, String value) {
        return contains(key, value);
    }

    public boolean arrayContains(String key, String value) {
        return contains(key, value);
    }

    /** Arrays and collections are stored as arrays; a null value removes the key. */
    public void put(String key, Object value) {
        write(key, encode(value), 0L);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putString(String key, long expireMs, String value) {
        putWithExpiry(key, expireMs, value);
    }

    public void putArray(String key, Object[] values) {
        put(key, values);
    }

    public void putValues(String key, Object... values) {
        put(key, values);
    }

    public void putList(String key, List<?> values) {
        put(key, values);
    }

    public void putWithExpiry(String key, long expireMs, Object value) {
        write(key, encode(value), expiresAt(expireMs));
    }

    public void putWithExpire(String key, long expireMs, Object value) {
        putWithExpiry(key, expireMs, value);
    }

    public void putExpiring(String key, long expireMs, Object value) {
        putWithExpiry(key, expireMs, value);
    }

    public void putTimed(String key, long expireMs, Object value) {
        putWithExpiry(key, expireMs, value);
    }

    /** Adds one to the stored number, keeping any expiry the key has. */
    public synchronized void increase(String key) {
        String current = raw(key);
        // An expired key was already cleared by raw, so the count restarts at 1 with no expiry. A
        // non-numeric value counts as 0 and becomes "1".
        long expiresAt = current == null ? 0L : expiry.getLong(key, 0L);
        write(key, String.valueOf(getLong(key, 0L) + 1), expiresAt);
    }

    public void increment(String key) {
        increase(key);
    }

    /**
     * Records one occurrence now and returns how many recorded occurrences are at most windowMs
     * old; older ones are dropped.
     */
    public synchronized int countWithin(String key, long windowMs) {
        // Entries that do not parse as a long are dropped, and the window bound is inclusive. With
        // a 60000 ms window and stored times now-70000 and now-30000, the first is dropped, now is
        // added and 2 is returned. put stores the result without expiry.
        long now = System.currentTimeMillis();
        List<String> kept = new ArrayList<>();
        for (String time : list(key)) {
            try {
                if (now - Long.parseLong(time) <= windowMs) {
                    kept.add(time);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        kept.add(String.valueOf(now));
        put(key, kept);
        return kept.size();
    }

    /** Adds the values not yet in the set, keeping insertion order. */
    public synchronized void add(String key, String... values) {
        // Values repeated within the call are also added once, since current grows as it goes. For
        // example, the set [a,b] with add(b,c,c) becomes [a,b,c]. Even with null values the list
        // is written back, so an absent key becomes an empty array and any expiry is cleared.
        List<String> current = list(key);
        if (values != null) {
            for (String value : values) {
                if (!current.contains(value)) {
                    current.add(value);
                }
            }
        }
        put(key, current);
    }

    public void append(String key, String... values) {
        add(key, values);
    }

    public void appendToArray(String key, String... values) {
        add(key, values);
    }

    public void addToSet(String key, String... values) {
        add(key, values);
    }

    /** Replaces the whole set. */
    public void updateSet(String key, Object[] values) {
        put(key, values);
    }

    /** Toggles one value: removes it when present, adds it otherwise. */
    public synchronized void updateSet(String key, String value) {
        // Being synchronized on the store, the check and the change cannot interleave with the
        // store's other synchronized methods.
        if (contains(key, value)) {
            removeFromArray(key, value);
        } else {
            add(key, value);
        }
    }

    public synchronized void removeFromArray(String key, String value) {
        List<String> current = list(key);
        // Only the first equal entry is removed. Nothing is written when the value is absent, so
        // the expiry survives. Removing the last entry stores an empty array, so contains(key)
        // stays true.
        if (current.remove(value)) {
            put(key, current);
        }
    }

    public void removeFromSet(String key, String value) {
        removeFromArray(key, value);
    }

    public void remove(String key) {
        write(key, null, 0L);
    }

    public void delete(String key) {
        remove(key);
    }

    public void reset(String key) {
        remove(key);
    }

    public void markRedDot(String key) {
        // The value is stored as "true", which getBoolean and isTrue read back as true.
        put(key, true);
    }
}
