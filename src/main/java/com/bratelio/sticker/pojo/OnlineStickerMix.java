package com.bratelio.sticker.pojo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.bratelio.sticker.moudle.maker.Material;

/**
 * A template sticker offered for a search query: a copy of the template sticker whose extras carry
 * the query as "first_diy_keyword", so search lists show it as a meme with the query written over
 * it.
 */
public class OnlineStickerMix extends OnlineSticker {

    /**
     * Copies every stored (non-static, non-transient) field of {@code sticker}; extras start empty.
     * {@code material} is the template's text material that the query fills; it is not kept.
     */
    public OnlineStickerMix(OnlineSticker sticker, Material material, String query) {
        for (Field field : OnlineSticker.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(this, field.get(sticker));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        getExtras().putExtra("first_diy_keyword", query);
    }
}
