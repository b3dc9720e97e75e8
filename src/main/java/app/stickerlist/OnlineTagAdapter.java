/*
 * Adapts a feed of OnlineTagItem entries to rows showing a tag icon and a "#"-prefixed name,
 * handing row taps to an OnTagClickListener. BaseFeedAdapter drives holder creation and binding;
 * this subclass supplies the tag row holder, turns two features off on the footer, and binds tag
 * data after the base binding.
 */
package app.stickerlist;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import feed.base.FeedItem;
import app.sticker.ImageLoader;
import app.sticker.list.OnlineTagItem;
import app.sticker.list.StickerViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;
import feed.base.BaseFeedAdapter;
import com.bratelio.sticker.feed.CommonFooterView;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.OnlineTag;

public class OnlineTagAdapter extends BaseFeedAdapter {

    private View footerView;
    @NonNull
    private final OnTagClickListener listener;

    public OnlineTagAdapter(LayoutInflater inflater, OnTagClickListener listener) {
        super(inflater);
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder holder = super.createFooterViewHolder(inflater, parent);
        // The two flags are switched off only when the base footer is a CommonFooterView; any
        // other footer is returned unchanged.
        if (holder.itemView instanceof CommonFooterView) {
            ((CommonFooterView) holder.itemView).setGpEnabled(false);
            ((CommonFooterView) holder.itemView).setFbAdEnabled(false);
        }
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder createLoadingViewHolder(LayoutInflater inflater, ViewGroup parent) {
        FeedViewHolder holder = new FeedViewHolder(footerView);
        setLoadingViewHolder(holder);
        return holder;
    }


    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, FeedItem itemData) {
        // Base binding runs first; tag data is bound only when both holder and item are tag types,
        // so footer and loading rows get the base binding alone.
        super.bindViewHolder(holder, itemData);
        if (holder instanceof OnlineTagAdapter.TagViewHolder && itemData instanceof OnlineTagItem) {
            ((OnlineTagAdapter.TagViewHolder) holder).bindTag(((OnlineTagItem) itemData), listener);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createTagViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
        return new OnlineTagAdapter.TagViewHolder(inflater.inflate(R.layout.sticker_tag_item, parent, false));
    }

    private static class TagViewHolder extends StickerViewHolder {
        private SimpleDraweeView tagImage;
        private TextView tagName;

        private TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagImage = itemView.findViewById(R.id.tag_image);
            tagName = itemView.findViewById(R.id.tag_name);
        }

        @SuppressLint("SetTextI18n")
        private void bindTag(final OnlineTagItem item, final OnTagClickListener listener) {
            OnlineTag tag = item.getValue();

            tagName.setText("#" + tag.getName());

            ImageLoader.loadImage(tagImage, tag.getIcon(), tag.getName());

            itemView.setOnClickListener(v -> onTagClicked(listener, item, v));
        }

        private static void onTagClicked(OnTagClickListener listener, OnlineTagItem item, View view) {
            // With a null listener the tap does nothing.
            if (listener != null) {
                listener.onTagClick(item);
            }
        }
    }

    /**
     * StickerTagListFragment implements this with a method reference that opens the tag's sticker
     * screen.
     */
    public interface OnTagClickListener {
        void onTagClick(OnlineTagItem tagItem);
    }
}
