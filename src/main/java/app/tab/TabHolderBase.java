package app.tab;

import app.sticker.list.StickerItemBase;

/**
 * A page shown as one tab of a tab host. The host calls setSelected when the selected tab changes.
 */
public abstract class TabHolderBase extends StickerItemBase {
}
