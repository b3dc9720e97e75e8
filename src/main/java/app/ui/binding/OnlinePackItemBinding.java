/*
 * Holds typed references to a related-pack card: its title, download count with icon, sticker
 * count group and three sticker previews. Callers inflate the layout themselves and pass its root
 * to bind. bind fetches each child by id, in alphabetical order of id name, and throws a
 * NullPointerException naming the first absent one. getRoot returns that same root as a
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

/**
 * Views of a related-pack card (layout item_pack_related_b), each found once by id. Only bind
 * creates instances, and only after every lookup succeeded.
 */
public final class OnlinePackItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final TextView count;

    /**
     * All three preview slots are required by bind, so the layout must define each of them.
     */
    @NonNull
    public final SimpleDraweeView firstSticker;

    /**
     * A ConstraintLayout Group draws nothing itself; setting its visibility changes every view it
     * references, so those views can be hidden or shown with one call.
     */
    @NonNull
    public final Group groupStickerCount;

    @NonNull
    public final ImageView icDownload;

    @NonNull
    public final TextView numDownload;

    @NonNull
    public final SimpleDraweeView secondSticker;

    @NonNull
    public final SimpleDraweeView thirdSticker;

    @NonNull
    public final TextView title;

    private OnlinePackItemBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView count,
            @NonNull SimpleDraweeView firstSticker, @NonNull Group groupStickerCount,
            @NonNull ImageView icDownload, @NonNull TextView numDownload,
            @NonNull SimpleDraweeView secondSticker, @NonNull SimpleDraweeView thirdSticker,
            @NonNull TextView title) {
        this.rootLayout = rootLayout;
        this.count = count;
        this.firstSticker = firstSticker;
        this.groupStickerCount = groupStickerCount;
        this.icDownload = icDownload;
        this.numDownload = numDownload;
        this.secondSticker = secondSticker;
        this.thirdSticker = thirdSticker;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static OnlinePackItemBinding bind(@NonNull View rootView) {
        // Each step sets id before searching, so the exception names the first missing view in
        // this order: if num_download and title are both absent, it names num_download.
        int id;
        missingId: {
            id = R.id.count;
            // findChildViewById is generic, so a view of another class under the same id fails
            // with ClassCastException at this assignment rather than returning null.
            TextView count = ViewBindings.findChildViewById(rootView, id);
            if (count == null) {
                break missingId;
            }

            id = R.id.first_sticker;
            SimpleDraweeView firstSticker = ViewBindings.findChildViewById(rootView, id);
            if (firstSticker == null) {
                break missingId;
            }

            id = R.id.group_sticker_count;
            Group groupStickerCount = ViewBindings.findChildViewById(rootView, id);
            if (groupStickerCount == null) {
                break missingId;
            }

            id = R.id.ic_download;
            ImageView icDownload = ViewBindings.findChildViewById(rootView, id);
            if (icDownload == null) {
                break missingId;
            }

            id = R.id.num_download;
            TextView numDownload = ViewBindings.findChildViewById(rootView, id);
            if (numDownload == null) {
                break missingId;
            }

            id = R.id.second_sticker;
            SimpleDraweeView secondSticker = ViewBindings.findChildViewById(rootView, id);
            if (secondSticker == null) {
                break missingId;
            }

            id = R.id.third_sticker;
            SimpleDraweeView thirdSticker = ViewBindings.findChildViewById(rootView, id);
            if (thirdSticker == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root; any other root type throws
            // ClassCastException here, after every child was already found.
            return new OnlinePackItemBinding((ConstraintLayout) rootView, count, firstSticker,
                    groupStickerCount, icDownload, numDownload, secondSticker, thirdSticker, title);
        }
        // Only a break reaches here, so id is always the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
