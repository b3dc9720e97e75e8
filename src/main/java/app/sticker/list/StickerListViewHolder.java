/*
 * Concrete sticker list view holder that adds nothing to its abstract parent.
 */
package app.sticker.list;

import android.view.View;

import androidx.annotation.NonNull;

public class StickerListViewHolder extends StickerViewHolder {

    public StickerListViewHolder(@NonNull View itemView) {
        super(itemView);
    }

}
