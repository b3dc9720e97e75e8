/*
 * A WebView that lets a parent SwipeRefreshLayout take over a pull once the page is clamped at a
 * vertical scroll edge. overScrollBy records whether the latest scroll delta is negative, and
 * onOverScrolled records a vertical clamp. During a move, onTouchEvent combines both: when the
 * page is clamped and being pulled, it sends one synthetic DOWN to itself and to the parent. It
 * then reports the pull state to an OnPullListener.
 */
package ui.webview;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * handler overscroll for web view
 */
public class OverscrollWebView extends WebView {
    private boolean overscrolledBottom = false;
    private float touchStartY = 0;
    private OnPullListener scrollListener;
    private boolean dispatchedDown = false;
    private boolean pulledDown = false;

    public OverscrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY) {
            overscrolledBottom = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // A finger moving up from the touch start (negative dY) clears the state, so a
                // later pull can dispatch again.
                float dY = ev.getY() - touchStartY;
                if (dY < 0) {
                    overscrolledBottom = false;
                    dispatchedDown = false;
                }
                // dispatchedDown limits the synthetic DOWN to once per pull, and the same event
                // object goes to this view and then to its parent.
                if (overscrolledBottom && !dispatchedDown && pulledDown) {
                    dispatchedDown = true;
                    MotionEvent FakeDown = MotionEvent.obtain(ev);
                    FakeDown.setAction(MotionEvent.ACTION_DOWN);
                    // Dispatching the synthetic DOWN re-enters onTouchEvent, which resets
                    // touchStartY to the current point.
                    dispatchTouchEvent(FakeDown);

                    if (getParent() instanceof SwipeRefreshLayout) {
                        ((SwipeRefreshLayout) getParent()).dispatchTouchEvent(FakeDown);
                    }
                }
                if (scrollListener != null) {
                    // Fires on every move and reports true once the takeover has started.
                    scrollListener.onPullChanged(dispatchedDown);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A negative deltaY asks the content to scroll toward its top.
        pulledDown = deltaY < 0;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void setOnScrollListener(OnPullListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnPullListener {
        void onPullChanged(boolean isPulling);
    }

}
