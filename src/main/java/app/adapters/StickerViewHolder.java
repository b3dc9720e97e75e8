package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

import app.sticker.ImageLoader;
import app.sticker.ViewUtils;
import app.sticker.list.BaseStickerItem;
import app.style.StyleRenderer;
import kotlin.Unit;
import stylefactory.StyleRendererFactory;

/**
 * A sticker cell drawn in a list UI style: a style with a layout of its own replaces the cell's
 * content and binds the item into it (its menu goes to onItemAction); the default style shows
 * the thumbnail. A tap goes to onItemClick.
 */
public class StickerViewHolder<T extends BaseStickerItem> extends FeedViewHolderBase {
    private final SimpleDraweeView image;
    private final StyleRenderer styleRenderer;
    private final View styleView;

    public StickerViewHolder(View itemView, int style) {
        super(itemView);
        image = itemView.findViewById(R.id.ima);
        styleRenderer = StyleRendererFactory.INSTANCE.create(style);
        styleView = styleRenderer.createView(itemView.getContext());
        if (styleView != null && itemView instanceof ViewGroup) {
            ((ViewGroup) itemView).removeAllViews();
            ((ViewGroup) itemView).addView(styleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @SuppressWarnings("unchecked")
    public void bind(BaseStickerItem<?> item, StickerFeedAdapter.ItemListener<T> listener) {
        boolean bound = styleRenderer.bindView(styleView != null ? styleView : itemView, item, view -> {
            if (listener != null) {
                listener.onItemAction(view, (T) item);
            }
            return Unit.INSTANCE;
        });
        if (!bound && image != null) {
            ImageLoader.load(image, item.getThumbUrl());
        }
        itemView.setOnClickListener(view -> {
            if (ViewUtils.isRepeatClick(view)) {
                return;
            }
            if (listener != null) {
                listener.onItemClick(view, (T) item);
            }
        });
        styleRenderer.onBound();
    }
}
