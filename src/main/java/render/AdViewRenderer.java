package render;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fills the text and image views of native ad cards.
 */
public class AdViewRenderer {

    /** Shows the text, or hides the view when the text is empty. */
    public static void setText(CharSequence text, TextView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setTextOrHide(CharSequence text, TextView view) {
        setText(text, view);
    }

    /** Loads the image at url through Fresco; nothing is loaded before Fresco is initialised. */
    public static void loadCoverImage(SimpleDraweeView view, String url) {
        if (view == null || TextUtils.isEmpty(url) || !Fresco.hasBeenInitialized()) {
            return;
        }
        view.setImageURI(url);
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        loadCoverImage(view, url);
    }

    public static void loadIconImage(SimpleDraweeView view, String url) {
        loadCoverImage(view, url);
    }

    public static void loadNetworkImage(SimpleDraweeView view, String url) {
        loadCoverImage(view, url);
    }
}
