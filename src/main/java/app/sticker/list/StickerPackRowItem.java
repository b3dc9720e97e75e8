/*
 * Feed item for one row of a sticker pack screen. Its wrapped Integer is itself the view type, so
 * getViewType returns the value passed in. It holds the online pack given at construction and a
 * local pack attached later through setStickerPack.
 */
package app.sticker.list;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import feed.base.FeedItem;

public class StickerPackRowItem extends FeedItem<Integer> {

    /**
     * The six numbered types are consecutive values, each one greater than the last.
     */
    public static final int VIEW_TYPE_1 = -1672456991;
    public static final int VIEW_TYPE_2 = -1672456990;
    public static final int VIEW_TYPE_3 = -1672456989;
    public static final int VIEW_TYPE_4 = -1672456988;
    public static final int VIEW_TYPE_5 = -1672456987;
    public static final int VIEW_TYPE_6 = -1672456986;

    /**
     * The rows by role, in the order of the numbered types.
     */
    public static final int VIEW_TYPE_RATING = VIEW_TYPE_1;
    public static final int VIEW_TYPE_SHARE = VIEW_TYPE_2;
    public static final int VIEW_TYPE_REPORT = VIEW_TYPE_3;
    public static final int VIEW_TYPE_STYLE = VIEW_TYPE_4;
    public static final int VIEW_TYPE_INFO = VIEW_TYPE_5;
    public static final int VIEW_TYPE_CONTACT = VIEW_TYPE_6;

    private StickerPack stickerPack;
    private OnlineStickerPack onlineStickerPack;
    private int mode;

    @Override
    public int getViewType() {
        // Unboxes the value, so constructing the item with a null type makes this call throw.
        return value;
    }

    /**
     * Example: passing VIEW_TYPE_SHARE makes getViewType return -1672456990. This constructor
     * always sets mode to 1 and leaves stickerPack null until the setter is called.
     */
    public StickerPackRowItem(OnlineStickerPack pack, Integer type) {
        super(type);
        this.onlineStickerPack = pack;
        this.mode = 1;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public OnlineStickerPack getOnlineStickerPack() {
        return onlineStickerPack;
    }

    public int getMode() {
        return mode;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }
}
