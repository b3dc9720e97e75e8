/*
 * Feed entry that wraps one value and inherits its extras from Extras; each subclass reports the
 * view type the adapter uses to pick a holder.
 */
package feed.base;

import com.bratelio.sticker.pojo.Extras;

public abstract class FeedItem<T> extends Extras {

    protected T value;

    public FeedItem(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public abstract int getViewType();
}
