/*
 * Common base type for feed row holders; it adds nothing to ItemViewHolder beyond its constructor.
 */
package app.adapters;

import android.view.View;

import items.ItemViewHolder;

public class FeedViewHolderBase extends ItemViewHolder {

    public FeedViewHolderBase(View itemView) {
        super(itemView);
    }

}
