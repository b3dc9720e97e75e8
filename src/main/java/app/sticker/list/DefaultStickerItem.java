/*
 * Placeholder sticker item with a fixed view type and no wrapped value; every accessor returns
 * null or zero.
 */
package app.sticker.list;

public class DefaultStickerItem extends BaseStickerItem {
    private String name;

    /**
     * This constant must stay equal to the one in getViewType for the check to match.
     */
    public static boolean isDefaultStickerType(int viewType) {
        return 1940163465 == viewType;
    }

    @Override
    public int getViewType() {
        return 1940163465;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public long getCreateTime() {
        return 0;
    }

    @Override
    public String getAuthorName() {
        return null;
    }

    @Override
    public String getAuthorId() {
        return null;
    }

    @Override
    public String getThumbUrl() {
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Passes null as the wrapped value, which none of the accessors read.
     */
    protected DefaultStickerItem() {
        super(null);
    }
}
