/*
 * Shows a list of TopBanner items in a youth Banner carousel, building an image page or a video
 * page for each item. The page-change listener registered in the constructor drives the banner's
 * auto loop: image pages restart it at the configured interval, while video pages halt it until
 * their holder reports a duration, which restartAutoLoop then uses as the loop time if that holder
 * is still the current page. Video holders look the media up in a VideoCache, play it muted once
 * prepared, post a PlayerEvent to the EventBus and hide the cover when rendering starts. Both
 * holders show an ad badge, title and action button that opens the item's clickUrl.
 */
package com.bratelio.sticker.moudle.main.style;

import app.config.ConfigLoader;
import helpers.VideoCache;
import app.sticker.CollectionUtils;
import app.sticker.ImageLoader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import events.EventBus;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.listener.OnPageChangeListener;
import com.bratelio.sticker.pojo.TopBanner;
import com.bratelio.sticker.widgets.CustomVideoView;

import java.util.List;

public class TopBannerAdapter extends BannerAdapter<TopBanner, RecyclerView.ViewHolder> {

    private final String className = getClass().getSimpleName();

    /**
     * Runs on each page selection and decides whether the banner may advance on its own from the
     * selected item's media type.
     */
    private final OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ignore
        }

        @Override
        public void onPageSelected(int position) {
            banner.isAutoLoop(true);
            // The banner is halted first in every case, so a loop already running cannot carry on
            // past the page just selected.
            banner.stop();
            if (getData(position).mediaType == TopBanner.MediaType.VIDEO) {
                // Disable looper.
                banner.isAutoLoop(false);
            } else {
                // Re-start looper
                banner.isAutoLoop(true);
                banner.setLoopTime(loopTime);
                banner.start();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // ignore
        }
    };
    private final Banner banner;
    /**
     * Read once at construction and used for every image page; video pages use their own duration
     * instead.
     */
    private final long loopTime;

    public TopBannerAdapter(List<TopBanner> list, Banner banner) {
        super(list);

        this.banner = banner;

        banner.addOnPageChangeListener(pageChangeListener);
        // Posted rather than called directly, so it runs after the constructor has returned and
        // loopTime has been assigned.
        banner.post(() -> selectFirstPage(list));
        loopTime = ConfigLoader.getInstance().getAutoScrollInterval();
    }

    /**
     * The banner may not report a selection for the page it starts on, so page 0 is selected by
     * hand to apply its loop rule; an empty list is skipped because there would be no item 0.
     */
    private void selectFirstPage(List list) {
        if (!CollectionUtils.isEmpty(list)) {
            pageChangeListener.onPageSelected(0);
        }
    }

    /**
     * Restarts looping only if the reporting holder is the banner's current item, so a video that
     * finishes preparing after the user has swiped away does not change the loop. Example: the
     * holder at position 3 reports 15000 while item 3 is shown, so the banner advances 15000 ms
     * later, after the video's length.
     */
    private void restartAutoLoop(VideoHolder holder, int loopTime) {
        if (holder.getAdapterPosition() == banner.getCurrentItem()) {
            banner.isAutoLoop(true);
            banner.setLoopTime(loopTime);
            banner.start();
        }
    }

    /**
     * Videos get view type 2 and every other media type gets 1; onCreateHolder maps the same two
     * values back to holder classes.
     */
    @Override
    public int getItemViewType(int position) {
        return getRealData(position).mediaType == TopBanner.MediaType.VIDEO ? 2 : 1;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, TopBanner data, int position, int size) {
        if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).bind(data);
        } else if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).bind(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            VideoHolder holder = VideoHolder.create(parent);
            // Each video holder gets its own listener that captures that holder, so the position
            // check in restartAutoLoop compares the right page.
            holder.setListener(duration -> restartAutoLoop(holder, duration));
            return holder;
        } else {
            return ImageHolder.create(parent);
        }
    }

    /**
     * Hands a prepared MediaPlayer to EventBus subscribers; it is posted from
     * VideoHolder.onPrepared before playback starts.
     */
    public static class PlayerEvent {
        public MediaPlayer player;

        public PlayerEvent(MediaPlayer player) {
            this.player = player;
        }
    }

    private static class ImageHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView imageView;
        private final ImageView adBadge;
        private final TextView titleView;
        private final TextView actionButton;

        private ImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
            adBadge = itemView.findViewById(R.id.ad_badge);
            titleView = itemView.findViewById(androidx.media.R.id.title);
            actionButton = itemView.findViewById(R.id.action_button);
        }

        public static ImageHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_banner_image, parent, false);
            return new ImageHolder(itemView);
        }

        /**
         * Empty title or action text hides that view. The click listener is replaced on every
         * bind, so a recycled holder opens the clickUrl of the item it now shows.
         */
        public void bind(TopBanner data) {
            ImageLoader.display(imageView, data.mediaUrl);
            adBadge.setVisibility(data.bannerType == TopBanner.BannerType.AD ? View.VISIBLE : View.GONE);
            titleView.setVisibility(TextUtils.isEmpty(data.title) ? View.GONE : View.VISIBLE);
            titleView.setText(data.title);
            actionButton.setVisibility(TextUtils.isEmpty(data.actionText) ? View.GONE : View.VISIBLE);
            actionButton.setText(data.actionText);
            actionButton.setOnClickListener(v -> openClickUrl(data, v));
        }

        /**
         * When no activity can handle the view intent, the exception is swallowed and the tap does
         * nothing.
         */
        private static void openClickUrl(TopBanner data, View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data.clickUrl));
                v.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {

        private final CustomVideoView videoView;
        private final SimpleDraweeView coverView;
        private final ImageView volumeButton;
        private final ImageView adBadge;
        private final TextView titleView;
        private final TextView actionButton;

        /**
         * Set by the adapter right after creation; null checks in loadVideo and onPrepared cover a
         * holder with no listener.
         */
        private DurationListener listener;
        /**
         * Tracks the last volume state that was applied, so toggleMute can flip it.
         */
        private boolean muted = true;

        private VideoHolder(@NonNull View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video_view);
            coverView = itemView.findViewById(R.id.video_cover);
            volumeButton = itemView.findViewById(R.id.volume_button);
            adBadge = itemView.findViewById(R.id.ad_badge);
            titleView = itemView.findViewById(androidx.media.R.id.title);
            actionButton = itemView.findViewById(R.id.action_button);
        }

        public static VideoHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_banner_video, parent, false);
            return new VideoHolder(itemView);
        }

        public void setListener(DurationListener listener) {
            this.listener = listener;
        }

        /**
         * The cover image is loaded first and stays visible until the video starts rendering. A
         * cached local copy is played at once; otherwise the cache loads the URL and calls
         * loadVideo with the result.
         */
        public void bind(TopBanner data) {
            ImageLoader.display(coverView, data.videoCoverUrl);
            adBadge.setVisibility(data.bannerType == TopBanner.BannerType.AD ? View.VISIBLE : View.GONE);
            titleView.setVisibility(TextUtils.isEmpty(data.title) ? View.GONE : View.VISIBLE);
            titleView.setText(data.title);
            actionButton.setVisibility(TextUtils.isEmpty(data.actionText) ? View.GONE : View.VISIBLE);
            actionButton.setText(data.actionText);
            actionButton.setOnClickListener(v -> openClickUrl(data, v));

            String mediaUrl = data.mediaUrl;
            VideoCache videoCache = new VideoCache();
            String localVideo = videoCache.get(mediaUrl);
            if (localVideo == null) {
                videoCache.load(mediaUrl, this::loadVideo);
            } else {
                loadVideo(localVideo);
            }
        }

        private static void openClickUrl(TopBanner data, View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data.clickUrl));
                v.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
            }
        }

        /**
         * The argument is either the cached local path or whatever the cache load passes back.
         * Listeners are set again on every load, so they always refer to this holder's current
         * video.
         */
        private void loadVideo(String mediaUrl) {
            videoView.setVideoURI(Uri.parse(mediaUrl));
            videoView.setOnPreparedListener(this::onPrepared);
            videoView.setOnErrorListener((mp, what, extra) -> {
                // A failed video hands back the configured interval so the loop continues.
                if (listener != null) {
                    listener.onDurationKnown((int) ConfigLoader.getInstance().getAutoScrollInterval());
                }
                return TopBannerAdapter.VideoHolder.onVideoError(mp, what, extra);
            });
            videoView.setOnVisibilityChangedListener(this::onVisibilityChanged);
        }

        /**
         * The duration from getDuration is in milliseconds and becomes the banner's loop time.
         * Playback always starts muted, whatever the previous mute state was.
         */
        private void onPrepared(MediaPlayer mediaPlayer) {
            EventBus.getDefault().post(new PlayerEvent(mediaPlayer));
            if (listener != null) {
                listener.onDurationKnown(mediaPlayer.getDuration());
            }
            mediaPlayer.setOnInfoListener(this::onVideoInfo);
            // The volume button is bound to this player, so after each new prepare it controls the
            // newest player.
            volumeButton.setOnClickListener(v -> toggleMute(mediaPlayer, v));

            setMuted(mediaPlayer, true);
            mediaPlayer.start();
        }

        /**
         * Handles only the rendering-start event, hiding the cover so the first video frame shows;
         * every other info code is passed on as unhandled.
         */
        private boolean onVideoInfo(MediaPlayer mediaPlayer, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                coverView.setVisibility(View.INVISIBLE);
                return true;
            }
            return false;
        }

        private void toggleMute(MediaPlayer mediaPlayer, View v) {
            setMuted(mediaPlayer, !muted);
        }

        /**
         * The icon is set before the volume call, and muted is only updated when setVolume returns
         * normally; an IllegalStateException from the player is swallowed.
         */
        private void setMuted(MediaPlayer mediaPlayer, boolean isMuted) {
            try {
                if (isMuted) {
                    volumeButton.setImageResource(R.drawable.ic_volume_off);
                    mediaPlayer.setVolume(0, 0);
                } else {
                    volumeButton.setImageResource(R.drawable.ic_volume_on);
                    mediaPlayer.setVolume(1, 1);
                }
                muted = isMuted;

            } catch (IllegalStateException ignore) {
            }
        }

        private static boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
            // Report every playback error as handled.
            return true;
        }

        /**
         * When the view turns visible with playback still at position 0, the cover is shown again
         * over the video area until the next rendering-start event hides it.
         */
        private void onVisibilityChanged(boolean visible) {
            if (visible && videoView.getCurrentPosition() == 0) {
                coverView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Receives a loop time in milliseconds: the video's duration, or the configured interval
         * when playback fails.
         */
        public interface DurationListener {
            void onDurationKnown(int duration);
        }
    }
}
