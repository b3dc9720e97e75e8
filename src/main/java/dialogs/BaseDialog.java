package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

/**
 * Dialog whose content view is built by a subclass hook: createContentView, onCreate() or
 * initView (each default calls the next) sets contentView or rootView, and onCreate(Bundle)
 * installs it.
 */
public class BaseDialog extends Dialog {
    protected View contentView;
    protected View rootView;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createContentView();
        if (contentView == null) {
            contentView = rootView;
        }
        if (contentView != null) {
            rootView = contentView;
            setContentView(contentView);
        }
    }

    protected void createContentView() {
        onCreate();
    }

    protected void onCreate() {
        initView();
    }

    protected void initView() {
    }

    protected int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics()));
    }
}
