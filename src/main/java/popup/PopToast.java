package popup;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.wastickerkit.keyboard.R;

/**
 * A toast bar kept in a ViewStub (layout common_pop_toast_view): icon, text, an action and a
 * close button. The stub is inflated the first time content is set. The close button hides the
 * bar and reports onClose; the action reports onAction and leaves hiding to the listener.
 */
public class PopToast {
    private final ViewStub stub;
    private final PopToastListener listener;
    private View root;
    private ImageView icon;
    private TextView text;
    private TextView action;
    private int toastId = -1;
    private int status;

    public PopToast(ViewStub stub, PopToastListener listener) {
        this.stub = stub;
        this.listener = listener;
    }

    private void ensureInflated() {
        if (root != null) {
            return;
        }
        root = stub.inflate();
        icon = root.findViewById(R.id.pop_toast_icon);
        text = root.findViewById(R.id.pop_toast_text);
        action = root.findViewById(R.id.pop_toast_action);
        action.setOnClickListener(v -> listener.onAction(toastId));
        root.findViewById(R.id.pop_toast_close).setOnClickListener(v -> {
            hide(true);
            listener.onClose(toastId);
        });
        root.setVisibility(View.GONE);
    }

    /**
     * @param locked true hides the close button
     */
    public void setContent(int id, @DrawableRes int iconRes, @StringRes int textRes, @StringRes int actionRes, boolean locked) {
        ensureInflated();
        toastId = id;
        status = 0;
        icon.setImageResource(iconRes);
        text.setText(textRes);
        action.setText(actionRes);
        root.findViewById(R.id.pop_toast_close).setVisibility(locked ? View.GONE : View.VISIBLE);
    }

    public void show() {
        ensureInflated();
        status = 1;
        root.setAlpha(1f);
        root.setVisibility(View.VISIBLE);
    }

    public void hide(boolean animate) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (status != 3) {
            status = 2;
        }
        if (animate) {
            root.animate().alpha(0f).setDuration(200).withEndAction(() -> root.setVisibility(View.GONE)).start();
        } else {
            root.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return root != null && root.getVisibility() == View.VISIBLE && status == 1;
    }

    public int getToastId() {
        return toastId;
    }

    /**
     * 1 showing, 2 closed, 3 closed automatically; set before {@link #hide} to mark the reason.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
