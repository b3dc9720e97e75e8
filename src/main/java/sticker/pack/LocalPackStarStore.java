/*
 * Reads a per-pack star count keyed by pack id, defaulting to 0.
 */
package sticker.pack;

import storage.KeyValueStore;

public class LocalPackStarStore {

    public static int getLocalPackStar(String packIdentify) {
    	return KeyValueStore.getInstance().getInt(
                "local_pack_star_" + packIdentify, 0);
    }
}
