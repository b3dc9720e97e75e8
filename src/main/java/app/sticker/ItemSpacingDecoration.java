package app.sticker;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even spacing around the cells of a grid, staggered grid or list: every column gets the same
 * width, with one space at both outer edges and between cells, and a space below each row and
 * above the first. Full-span rows (headers, footers) get none. In a horizontal list the space
 * goes between items and at both ends.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    /**
     * 1dp spacing, with the span count taken from the layout manager.
     */
    public ItemSpacingDecoration() {
        this(Math.round(Resources.getSystem().getDisplayMetrics().density), 0);
    }

    /**
     * @param spanCount columns; 0 or less reads it from the layout manager
     */
    public ItemSpacingDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof LinearLayoutManager && !(manager instanceof GridLayoutManager)
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.left = position == 0 ? space : 0;
            outRect.right = space;
            return;
        }
        int spans = spanCount > 0 ? spanCount : spansOf(manager);
        int column;
        Object params = view.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) params;
            if (lp.isFullSpan()) {
                return;
            }
            column = lp.getSpanIndex();
        } else if (params instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) params;
            if (lp.getSpanSize() >= spans && spans > 1) {
                return;
            }
            column = lp.getSpanIndex();
        } else {
            column = position % spans;
        }
        column = Math.max(0, Math.min(column, spans - 1));
        outRect.left = space - column * space / spans;
        outRect.right = (column + 1) * space / spans;
        outRect.top = position < spans ? space : 0;
        outRect.bottom = space;
    }

    private static int spansOf(RecyclerView.LayoutManager manager) {
        if (manager instanceof GridLayoutManager) {
            return Math.max(1, ((GridLayoutManager) manager).getSpanCount());
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            return Math.max(1, ((StaggeredGridLayoutManager) manager).getSpanCount());
        }
        return 1;
    }
}
