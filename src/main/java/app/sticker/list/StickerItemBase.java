/*
 * Abstract fragment whose subclasses must implement setSelected.
 */
package app.sticker.list;

import base.BaseFragment;

public abstract class StickerItemBase extends BaseFragment {

    public abstract void setSelected(boolean selected);
}
