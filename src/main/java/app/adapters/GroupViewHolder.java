/*
 * Binds one online sticker item into a feed card: author name, how long ago it was created,
 * download, share and like counts, the preview image, and up to three tag chips. Taps on the card
 * and on the like, download and share counts all reach the listener's onItemClick with the tapped
 * view, so the listener tells the actions apart by view. Those four handlers first drop repeated
 * taps through ViewUtils.isRepeatClick. A tag chip instead logs an analytics event and opens the
 * tag screen itself.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.internal.FlowLayout;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.moudle.tag.TagStickerActivity;
import com.bratelio.sticker.pojo.OnlineSticker;

import java.util.Date;
import java.util.List;

import app.sticker.CollectionUtils;
import app.sticker.DateUtils;
import app.sticker.ImageLoader;
import app.sticker.ViewUtils;
import app.sticker.list.OnlineStickerItem;
import app.sticker3.StickerHelper;
import analytics.Analytics;
import logging.Logger;

public class GroupViewHolder<T extends OnlineStickerItem> extends FeedViewHolderBase {
    private TextView userName;
    private TextView msgTime;
    private SimpleDraweeView preview;
    private TextView stickerTitle;
    private TextView downloadCount;
    private TextView shareCount;
    private TextView likeCount;
    private FlowLayout tagContainer;

    public GroupViewHolder(View itemView) {
        super(itemView);

        // Views are looked up once here and reused on every bind as the holder is recycled.
        userName = itemView.findViewById(R.id.user_name);
        msgTime = itemView.findViewById(R.id.msg_time);
        preview = itemView.findViewById(R.id.sticker_preview);

        stickerTitle = itemView.findViewById(R.id.sticker_title);

        downloadCount = itemView.findViewById(R.id.download_count);
        shareCount = itemView.findViewById(R.id.share_count);
        likeCount = itemView.findViewById(R.id.like_count);
        tagContainer = itemView.findViewById(R.id.tag_container);
    }

    @SuppressLint("SetTextI18n")
    private void bindTags(FlowLayout tagContainer, List<String> tags) {
        // Null or empty tags hide the container; chips from an earlier item stay inside it, out of
        // sight, until a later bind clears them.
        if (CollectionUtils.isEmpty(tags)) {
            tagContainer.setVisibility(View.GONE);
            return;
        }
        // Recycled holders still hold the previous item's chips, so these are removed before new
        // ones are added.
        tagContainer.removeAllViews();
        // At most three chips are shown: five tags show the first three, and two tags show both.
        for (int i = 0; i < Math.min(tags.size(), 3); i++) {
            String tag = tags.get(i);
            View view = LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.group_tag_item, tagContainer, false);
            // Each chip's lambda captures its own loop's tag, so every chip opens the tag it
            // displays.
            view.setOnClickListener(v -> onTagClick(tagContainer, tag, v));
            ((TextView) view.findViewById(R.id.tag_tv)).setText("#" + tag);
            tagContainer.addView(view);
        }
        // Visibility is restored because an earlier bind with no tags may have left the container
        // GONE.
        tagContainer.setVisibility(View.VISIBLE);
    }

    private static void onTagClick(FlowLayout tagContainer, String tag, View v) {
            Analytics.logEvent("ZalteLin_Tag_Clicked");
            // The same tag string goes in as both the second and third arguments, and the
            // container's context starts the screen.
            TagStickerActivity.start(tagContainer.getContext(), tag, tag, "OnlineSticker");
    }

    private static void onItemClick(StickerFeedAdapter.ItemListener listener, OnlineStickerItem item, View v) {
        // A repeated tap on the same view is ignored before the listener is reached.
        if (ViewUtils.isRepeatClick(v)) return;
        if (listener != null) {
            Logger.info("StickerGroupViewHolder", "onItemClick");
            listener.onItemClick(v, item);
        }
    }

    private static void onLikeClick(StickerFeedAdapter.ItemListener listener, OnlineStickerItem item, View v) {
        if (ViewUtils.isRepeatClick(v)) return;
        listener.onItemClick(v, item);
    }

    private static void onDownloadClick(StickerFeedAdapter.ItemListener listener, OnlineStickerItem item, View v) {
        if (ViewUtils.isRepeatClick(v)) return;
        listener.onItemClick(v, item);
    }

    private static void onShareClick(StickerFeedAdapter.ItemListener listener, OnlineStickerItem item, View v) {
        if (ViewUtils.isRepeatClick(v)) return;
            listener.onItemClick(v, item);
    }

    @SuppressLint("SetTextI18n")
    public void bind(OnlineStickerItem item, StickerFeedAdapter.ItemListener<T> listener) {
        userName.setText(item.getAuthorName());
        // getCreateTime is used as epoch milliseconds for the Date.
        msgTime.setText(DateUtils.formatTimeAgo(new Date(item.getCreateTime())));
        downloadCount.setText(String.valueOf(item.getValue().getdCount()));
        shareCount.setText(String.valueOf(item.getValue().getsCount()));
        // A locally liked sticker shows one more like than the item holds: a stored count of 41 is
        // shown as 42, with the like view selected.
        boolean isLiked = StickerHelper.isLikedSticker(item.getId());
        likeCount.setSelected(isLiked);
        likeCount.setText(String.valueOf(isLiked ? item.getValue().getlCount() + 1L : item.getValue().getlCount()));

        // Listeners are set again on every bind so they refer to the item now bound, not to one
        // bound earlier to this recycled holder.
        itemView.setOnClickListener(v -> {
            onItemClick(listener, item, v);
        });

        likeCount.setOnClickListener(v -> {
            onLikeClick(listener, item, v);
        });

        downloadCount.setOnClickListener(v -> {
            onDownloadClick(listener, item, v);
        });

        shareCount.setOnClickListener(v -> {
            onShareClick(listener, item, v);
        });

        ImageLoader.load(preview, item.getThumbUrl());
        // The item's value is cast to OnlineSticker to read its tags, so bind expects that type of
        // value.
        bindTags(tagContainer, ((OnlineSticker) item.getValue()).getTags());
    }
}
