/*
 * Gives typed, final references to the views of one sticker-pack list row, with a ConstraintLayout
 * as its root. There is no inflate method, so the caller must inflate the row itself and pass the
 * resulting view to bind. bind finds nine required children by id and constructs the binding, or
 * throws naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

public final class StickerPackItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final FrameLayout addContainer;

    @NonNull
    public final TextView author;

    /**
     * Held as a plain View, so any view class in the layout with this id is accepted.
     */
    @NonNull
    public final View dot;

    @NonNull
    public final ImageView fireFlag;

    @NonNull
    public final TextView stickerCount;

    @NonNull
    public final TextView caption;

    @NonNull
    public final TextView title;

    @NonNull
    public final LinearLayout titleContainer;

    @NonNull
    public final SimpleDraweeView trayIcon;

    /**
     * Arguments are positional, and four of them are TextViews (author, stickerCount, caption,
     * title); swapping two compiles but binds the wrong text to each field.
     */
    private StickerPackItemBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull FrameLayout addContainer, @NonNull TextView author, @NonNull View dot,
            @NonNull ImageView fireFlag, @NonNull TextView stickerCount, @NonNull TextView caption,
            @NonNull TextView title, @NonNull LinearLayout titleContainer,
            @NonNull SimpleDraweeView trayIcon) {
        this.rootLayout = rootLayout;
        this.addContainer = addContainer;
        this.author = author;
        this.dot = dot;
        this.fireFlag = fireFlag;
        this.stickerCount = stickerCount;
        this.caption = caption;
        this.title = title;
        this.titleContainer = titleContainer;
        this.trayIcon = trayIcon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Only entry point. The view passed in must be the row's root, because lookups search its
     * descendants and the root itself is cast, not found by id.
     */
    @NonNull
    public static StickerPackItemBinding bind(@NonNull View rootView) {
        // Breaks out on the first missing view; id then names that view.
        int id;
        missingId: {
            id = R.id.add_container;
            FrameLayout addContainer = ViewBindings.findChildViewById(rootView, id);
            if (addContainer == null) {
                break missingId;
            }

            id = R.id.author;
            TextView author = ViewBindings.findChildViewById(rootView, id);
            if (author == null) {
                break missingId;
            }

            id = R.id.dot;
            View dot = ViewBindings.findChildViewById(rootView, id);
            if (dot == null) {
                break missingId;
            }

            id = R.id.fire_flag;
            ImageView fireFlag = ViewBindings.findChildViewById(rootView, id);
            if (fireFlag == null) {
                break missingId;
            }

            id = R.id.sticker_count;
            TextView stickerCount = ViewBindings.findChildViewById(rootView, id);
            if (stickerCount == null) {
                break missingId;
            }

            // The caption field is bound to the id textView; the field name is what callers use,
            // and the id is what the layout must contain.
            id = R.id.textView;
            TextView caption = ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            // This id is read from androidx.media's R class rather than the app's, so the title
            // view must carry the id that constant holds.
            id = androidx.media.R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.title_container;
            LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
            if (titleContainer == null) {
                break missingId;
            }

            id = R.id.tray_icon;
            SimpleDraweeView trayIcon = ViewBindings.findChildViewById(rootView, id);
            if (trayIcon == null) {
                break missingId;
            }

            // The cast requires the row's root to be a ConstraintLayout; any other root type
            // throws a ClassCastException here.
            return new StickerPackItemBinding((ConstraintLayout) rootView, addContainer, author, dot,
                    fireFlag, stickerCount, caption, title, titleContainer, trayIcon);
        }
        // The id left by the break names the first missing view in lookup order. For example, if
        // author and tray_icon are both absent, only author is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
