/*
 * Gives typed, final references to the views of the send-sticker dialog layout so callers skip
 * repeated lookups. inflate builds the layout, optionally adds it to a parent, and passes the new
 * view to bind. bind looks up each required child by id in a fixed order. It then either builds
 * the binding or throws an exception naming the first id it could not find. All eleven child
 * fields and the root are set once in the private constructor, so a finished binding never holds a
 * null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;

public final class SendStickerDialogBinding implements ViewBinding {
    /**
     * The layout's top-level view, reachable only through getRoot; bind gets it by casting the
     * view it was handed, not by an id lookup.
     */
    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final ImageView adBadge;

    @NonNull
    public final FrameLayout adLayout;

    @NonNull
    public final FrameLayout adRoot;

    @NonNull
    public final AVLoadingIndicatorView animationView;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final LinearLayout loading;

    @NonNull
    public final TextView loadingState;

    /**
     * A child found by the id parent; it is neither the root returned by getRoot nor the ViewGroup
     * passed to inflate.
     */
    @NonNull
    public final FrameLayout parentLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tips;

    /**
     * Arguments are positional and several share a type, so swapping two ImageView or TextView
     * arguments would still compile but wire the wrong views; bind passes them in field order.
     */
    private SendStickerDialogBinding(@NonNull FrameLayout rootLayout, @NonNull ImageView adBadge,
            @NonNull FrameLayout adLayout, @NonNull FrameLayout adRoot,
            @NonNull AVLoadingIndicatorView animationView, @NonNull ImageView closeIcon,
            @NonNull ConstraintLayout content, @NonNull LinearLayout loading,
            @NonNull TextView loadingState, @NonNull FrameLayout parentLayout,
            @NonNull RecyclerView recyclerView, @NonNull TextView tips) {
        this.rootLayout = rootLayout;
        this.adBadge = adBadge;
        this.adLayout = adLayout;
        this.adRoot = adRoot;
        this.animationView = animationView;
        this.closeIcon = closeIcon;
        this.content = content;
        this.loading = loading;
        this.loadingState = loadingState;
        this.parentLayout = parentLayout;
        this.recyclerView = recyclerView;
        this.tips = tips;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static SendStickerDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always called with attach set to false, so the inflated view itself
        // comes back and bind can cast it; parent is still passed so the root gets layout
        // parameters from it.
        View root = inflater.inflate(R.layout.dialog_send_sticker, parent, false);
        // A true flag needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SendStickerDialogBinding bind(@NonNull View rootView) {
        // Breaks out on the first missing view; id then names that view.
        int id;
        // Each failed lookup breaks out of this labeled block past the return, leaving id set to
        // the view that was missing for the shared error path below.
        missingId: {
            id = R.id.ad_badge;
            // findChildViewById searches the root's descendants only, so a view carrying this id
            // must sit below the root, not be the root.
            ImageView adBadge = ViewBindings.findChildViewById(rootView, id);
            if (adBadge == null) {
                break missingId;
            }

            id = R.id.ad_layout;
            FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
            if (adLayout == null) {
                break missingId;
            }

            id = R.id.adroot;
            FrameLayout adRoot = ViewBindings.findChildViewById(rootView, id);
            if (adRoot == null) {
                break missingId;
            }

            id = R.id.animation_view;
            AVLoadingIndicatorView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }

            id = R.id.close;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            // This id is read from another library's R class rather than the app's, so the content
            // view must carry the id that constant holds.
            id = com.applovin.sdk.R.id.content;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.loading;
            LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.loading_state;
            TextView loadingState = ViewBindings.findChildViewById(rootView, id);
            if (loadingState == null) {
                break missingId;
            }

            id = R.id.parent;
            FrameLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
            if (parentLayout == null) {
                break missingId;
            }

            id = R.id.rv;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tips;
            TextView tips = ViewBindings.findChildViewById(rootView, id);
            if (tips == null) {
                break missingId;
            }

            // The cast requires a FrameLayout at the top of the layout; any other root type fails
            // here with a ClassCastException instead of the missing-view message.
            return new SendStickerDialogBinding((FrameLayout) rootView, adBadge, adLayout, adRoot,
                    animationView, closeIcon, content, loading, loadingState, parentLayout,
                    recyclerView, tips);
        }
        // getResourceName turns the numeric id into its resource name, so the message names the
        // view rather than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
