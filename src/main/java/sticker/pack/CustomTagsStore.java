/*
 * Stores all given tags as one value under the custom_tags key.
 */
package sticker.pack;

import storage.KeyValueStore;

public class CustomTagsStore {

    public static void saveCustomTags(String... tags) {
        KeyValueStore.getInstance().put("custom_tags", tags);
    }
}
