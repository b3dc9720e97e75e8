/*
 * Holds a key and an optional tag and prints them as "key#tag", or as just the key when the tag is
 * null or empty.
 */
package keys;

import android.text.TextUtils;

public class KeyTag {

    private String key;
    private String tag = "";

    public KeyTag(String key) {
        this.key = key;
    }

    public KeyTag(String key, String tag) {
        this.key = key;
        this.tag = TextUtils.isEmpty(tag) ? "" : tag;
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(tag) ? key : key + "#" + tag;
    }
}
