/*
 * recordUnactivatedPack overwrites the hp_pack_unactived value with one id, while
 * markUnactivatedPack appends an id to it.
 */
package sticker.pack;

import storage.KeyValueStore;

public class UnactivatedPackTracker {

	public static void recordUnactivatedPack(String packId) {
		KeyValueStore.getInstance().put("hp_pack_unactived", packId);
	}

	public static void markUnactivatedPack(String packId) {
		KeyValueStore.getInstance().append("hp_pack_unactived", packId);
	}
}
