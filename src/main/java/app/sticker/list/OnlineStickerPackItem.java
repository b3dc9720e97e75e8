/*
 * Feed item for an online sticker pack with a fixed view type and a position index set by callers.
 * The index is 0 until setPackIndex is called.
 */
package app.sticker.list;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import feed.base.FeedItem;

public class OnlineStickerPackItem extends FeedItem<OnlineStickerPack> {

    private int packIndex;

    public OnlineStickerPackItem(OnlineStickerPack onlineStickerPack) {
        super(onlineStickerPack);
    }

    public static boolean isOnlineStickerPackType(int viewType) {
        return -1302522984 == viewType;
    }

    @Override
    public int getViewType() {
        return -1302522984;
    }


    public int getPackIndex() {
        return packIndex;
    }

    public void setPackIndex(int packIndex) {
        this.packIndex = packIndex;
    }
}
