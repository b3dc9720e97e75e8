/*
 * Binds one sticker feed item to a list row, either through a pluggable style renderer or through
 * a default layout that loads the thumbnail with Fresco. bind first asks the current renderer to
 * create and bind its own view. When that succeeds, the renderer's view replaces the row's
 * children; otherwise the default preview, flags and text views are filled in. setUiStyle swaps
 * the renderer, so it has to run before bind for a new style to apply. Row clicks reach the
 * listener's onItemClick, and renderer-driven actions reach onItemAction.
 */
package app.sticker.mix;

import app.sticker.ViewUtils;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.SelectableOnlineStickerItem;
import app.sticker.list.WhatsAppStickerItem;
import app.adapters.FeedViewHolderBase;
import app.adapters.StickerFeedAdapter;
import app.config.ConfigLoader;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.style.StyleRenderer;
import stylefactory.StyleRendererFactory;
import sticker.style.EmptyStyleRenderer;
import kotlin.Unit;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.pojo.OnlineSticker;

import db.AppContext;
import sticker.base.StickerAssets;
import logging.Logger;

public class StickerViewHolder2<T extends BaseStickerItem> extends FeedViewHolderBase {
    private SimpleDraweeView previewImage;
    private TextView authorText;
    private View rootView;
    private TextView downloadCountText;
    private ImageView diyFlag;
    private ImageView hdFlag;
    /**
     * Starts as an EmptyStyleRenderer until setUiStyle replaces it; bind always consults whichever
     * renderer is current.
     */
    private StyleRenderer styleHelper = new EmptyStyleRenderer();

    public StickerViewHolder2(View itemView) {
        super(itemView);
        previewImage = itemView.findViewById(R.id.sticker_preview);
        authorText = itemView.findViewById(R.id.author);
        downloadCountText = itemView.findViewById(R.id.download_count);
        hdFlag = itemView.findViewById(R.id.hd_flag);
        diyFlag = itemView.findViewById(R.id.diy_flag);
        rootView = itemView;
    }

    /**
     * Shows the flag only for a SelectableOnlineStickerItem whose sticker has diy flag 1; any
     * other value or item type hides it with INVISIBLE, which keeps its layout space. A null view,
     * as when the renderer's layout has no diy_flag id, is skipped.
     */
    private void updateDiyFlag(View diyFlag, BaseStickerItem<?> stickerItem) {
        if (diyFlag == null) return;
        diyFlag.setVisibility(stickerItem instanceof SelectableOnlineStickerItem
                && ((SelectableOnlineStickerItem) stickerItem).getValue().getDiyFlag() == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    public void bind(final BaseStickerItem<?> item,
                     final StickerFeedAdapter.ItemListener<T> listener) {

        // The renderer may return null, and then bindView works on the row's own view; its
        // callback forwards renderer actions to onItemAction.
        View styleView = styleHelper.createView(rootView.getContext());
        boolean bindSuccess = styleHelper.bindView(styleView == null ? rootView : styleView, item, view -> {
            listener.onItemAction(view, (T) item);
            return Unit.INSTANCE;
        });
        // Clicks that ViewUtils reports as repeats are dropped before the listener sees them.
        itemView.setOnClickListener(view -> {
            if (ViewUtils.isRepeatClick(view)) {
                return;
            }
            if (listener != null) {
                listener.onItemClick(view, (T) item);
            }
        });
        // On renderer success the row's children are swapped for the renderer view, so the diy
        // flag must be looked up in that view rather than taken from the field found in the
        // constructor.
        if (bindSuccess) {
            View diyFlagNew = diyFlag;
            if (styleView != null && rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).removeAllViews();
                ((ViewGroup) rootView).addView(styleView);
                diyFlagNew = styleView.findViewById(R.id.diy_flag);
                Logger.d("StickerViewHolder", "add parent");
            }
            updateDiyFlag(diyFlagNew, item);
            Logger.d("StickerViewHolder", "add return");
        } else {
            Logger.d("StickerViewHolder", "after");
            // The error image stays visible until Fresco delivers the thumbnail.
            previewImage.setImageResource(R.drawable.sticker_error);
            // Flags are set only after the final image arrives: the diy flag first, then HD only
            // when the sticker is HD and the diy flag ended up not visible, so this listener never
            // shows both at once.
            BaseControllerListener<Object> controllerListener = new BaseControllerListener<Object>() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (item instanceof SelectableOnlineStickerItem) {
                        OnlineSticker sticker = ((SelectableOnlineStickerItem) item).getValue();
                        updateDiyFlag(diyFlag, item);
                        hdFlag.setVisibility(sticker.getIsHD() == 1 && diyFlag.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            };

            // Passing the old controller lets Fresco reuse it for a recycled row; animation
            // autoplay follows the config feature flag.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(item.getThumbUrl()).setAutoPlayAnimations(ConfigLoader.getInstance().isFeatureAvailable())
                    .setOldController(previewImage.getController())
                    .setControllerListener(controllerListener)
                    .build();
            previewImage.setController(controller);
            // The HD icon variant depends on whether the default style is animated, and both flags
            // start hidden until the image listener runs.
            hdFlag.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), StickerAssets.DEFAULT_STYLE.isAnimated() ? R.drawable.anim_hd_icon : R.drawable.style_hd_icon));
            hdFlag.setVisibility(View.INVISIBLE);
            diyFlag.setVisibility(View.INVISIBLE);
            if (item instanceof SelectableOnlineStickerItem) {
                OnlineSticker sticker = ((SelectableOnlineStickerItem) item).getValue();
                downloadCountText.setText(AppContext.get().getResources()
                        .getString(R.string.style_sticker_downloads, String.valueOf(sticker.getdCount())));
            }
            authorText.setText(item.getAuthorName());
            // WhatsApp items hide the author line with GONE, which also removes its space.
            if (item instanceof WhatsAppStickerItem) {
                authorText.setVisibility(View.GONE);
            }
            styleHelper.onBound();
        }
    }

    /**
     * Builds a renderer for the style through the factory; it is used from the next bind on.
     */
    public void setUiStyle(int style) {
        Logger.d("StickerViewHolder", "vh ui style = " + style);
        styleHelper = StyleRendererFactory.INSTANCE.create(style);
    }
}
