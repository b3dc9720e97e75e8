/*
 * Wraps an already inflated pack card view and exposes its ten child views as typed final fields.
 * The static bind method looks up each child by id in a fixed order and stops at the first one
 * that is absent. Only when all ten are found does it call the private constructor, so every field
 * of a built instance is non-null. getRoot hands back the same view that was passed to bind. There
 * is no inflate method here, so callers inflate the layout themselves and pass the result to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.widgets.CircleAvatarView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

/**
 * Views of a pack card in list style 102 (layout item_pl_style102), each found once by id. Only
 * bind creates instances, and only after every lookup succeeded.
 */
public final class PlStyle102Binding implements ViewBinding {
    /**
     * Same object as the view given to bind, held as a LinearLayout after the cast there; getRoot
     * returns it unchanged.
     */
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final CircleAvatarView avatar;
    @NonNull
    public final TextView downloadCount;
    @NonNull
    public final TextView extraCount;
    @NonNull
    public final SimpleDraweeView img1;
    @NonNull
    public final SimpleDraweeView img2;
    @NonNull
    public final SimpleDraweeView img3;
    @NonNull
    public final SimpleDraweeView img4;
    @NonNull
    public final TextView nickname;
    @NonNull
    public final TextView packName;
    @NonNull
    public final TextView stickerCount;
    private PlStyle102Binding(@NonNull LinearLayout rootLayout,
            @NonNull CircleAvatarView avatar,
            @NonNull TextView downloadCount,
            @NonNull TextView extraCount,
            @NonNull SimpleDraweeView img1,
            @NonNull SimpleDraweeView img2,
            @NonNull SimpleDraweeView img3,
            @NonNull SimpleDraweeView img4,
            @NonNull TextView nickname,
            @NonNull TextView packName,
            @NonNull TextView stickerCount) {
        this.rootLayout = rootLayout;
        this.avatar = avatar;
        this.downloadCount = downloadCount;
        this.extraCount = extraCount;
        this.img1 = img1;
        this.img2 = img2;
        this.img3 = img3;
        this.img4 = img4;
        this.nickname = nickname;
        this.packName = packName;
        this.stickerCount = stickerCount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static PlStyle102Binding bind(@NonNull View rootView) {
        int id;
        // A break leaves this block with id still holding the id of the lookup that failed, so the
        // code after the block can name that view; a successful pass returns from inside and never
        // reaches that code.
        missingId: {
            id = R.id.avatar;
            CircleAvatarView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.download_count;
            TextView downloadCount = ViewBindings.findChildViewById(rootView, id);
            if (downloadCount == null) {
                break missingId;
            }

            id = R.id.extra_count;
            TextView extraCount = ViewBindings.findChildViewById(rootView, id);
            if (extraCount == null) {
                break missingId;
            }

            id = R.id.img1;
            SimpleDraweeView img1 = ViewBindings.findChildViewById(rootView, id);
            if (img1 == null) {
                break missingId;
            }

            id = R.id.img2;
            SimpleDraweeView img2 = ViewBindings.findChildViewById(rootView, id);
            if (img2 == null) {
                break missingId;
            }

            id = R.id.img3;
            SimpleDraweeView img3 = ViewBindings.findChildViewById(rootView, id);
            if (img3 == null) {
                break missingId;
            }

            id = R.id.img4;
            SimpleDraweeView img4 = ViewBindings.findChildViewById(rootView, id);
            if (img4 == null) {
                break missingId;
            }

            id = R.id.nickname;
            TextView nickname = ViewBindings.findChildViewById(rootView, id);
            if (nickname == null) {
                break missingId;
            }

            id = R.id.pack_name;
            TextView packName = ViewBindings.findChildViewById(rootView, id);
            if (packName == null) {
                break missingId;
            }

            id = R.id.sticker_count;
            TextView stickerCount = ViewBindings.findChildViewById(rootView, id);
            if (stickerCount == null) {
                break missingId;
            }

            // The root is cast only after every lookup has passed; a root that is not a
            // LinearLayout fails here with a ClassCastException rather than the missing-view
            // error.
            return new PlStyle102Binding((LinearLayout) rootView, avatar, downloadCount, extraCount, img1, img2, img3, img4, nickname, packName, stickerCount);
        }
        // Lookup order decides the message: if img2 and nickname are both absent, the break at
        // img2 comes first and the message names img2.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
