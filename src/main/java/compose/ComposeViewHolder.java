package compose;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.list.ComposeItem;

/**
 * Holder of a {@link ComposeItem} row. The app declares no content for any key, so a bound row
 * stays hidden until it is recycled.
 */
public class ComposeViewHolder extends RecyclerView.ViewHolder {

    public ComposeViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(ComposeItem item) {
        itemView.setVisibility(View.GONE);
    }

    public void recycle() {
        itemView.setVisibility(View.VISIBLE);
    }
}
