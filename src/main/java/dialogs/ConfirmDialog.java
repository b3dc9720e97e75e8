/*
 * Builds its layout in the constructor and wires both buttons to private handlers that look up the
 * current listener at click time, so the title, message and listeners can be set in any order,
 * before or after show. The many setters all land in one of two fields: the cancel and negative
 * ones in cancelListener, and the confirm, submit and positive ones in confirmListener.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wastickerkit.keyboard.R;

/**
 * Two-button dialog with a title and a message. A button without a listener dismisses the dialog;
 * a button with one only calls it.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    /**
     * The content view is set here rather than in onCreate, so the title and message views exist
     * as soon as the dialog is constructed.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.Base_DialogTheme);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        // The method references read the listener fields on each click, so a listener set later
        // changes the behaviour of the next tap.
        findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.confirm).setOnClickListener(this::onConfirmClick);
    }

    /**
     * With a listener set, the dialog stays open unless that listener dismisses it; the listener
     * receives the clicked button view.
     */
    private void onCancelClick(View view) {
        if (cancelListener == null) {
            dismiss();
        } else {
            cancelListener.onClick(view);
        }
    }

    private void onConfirmClick(View view) {
        if (confirmListener == null) {
            dismiss();
        } else {
            confirmListener.onClick(view);
        }
    }

    /**
     * Besides the Dialog's own title, the text goes to the layout's title view, which is what the
     * content shows.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Clears both button listeners, so each button just dismisses the dialog.
     */
    public void setDefaultButtons() {
        cancelListener = null;
        confirmListener = null;
    }

    /**
     * Passing null brings back the plain dismiss.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    public void setOnCancelClick(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    /**
     * Passing null makes the confirm button dismiss again.
     */
    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setOnConfirmClick(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setSubmitClickListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setOnSubmitClickListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setPositiveButton(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }
}
