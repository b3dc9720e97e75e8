package com.bratelio.sticker.moudle.maker;

import java.util.List;

/**
 * A sticker's style template as parsed from its JSON: the materials it is made of.
 */
public class StickerTemplate {
    private List<Material> materials;

    public List<Material> getMaterials() {
        return materials;
    }
}
