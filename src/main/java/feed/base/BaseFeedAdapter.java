/*
 * Generic abstract base that only passes the inflater on to FeedHeaderFooterItems and adds no
 * behaviour of its own.
 */
package feed.base;

import android.view.LayoutInflater;

import com.bratelio.sticker.feed.FeedHeaderFooterItems;

public abstract class BaseFeedAdapter<T, FD> extends FeedHeaderFooterItems<T, FD> {

    public BaseFeedAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

}
