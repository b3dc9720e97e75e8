/*
 * Fills a RecyclerView row from a LinkItem's LocalPack. The constructor looks up the row's views
 * once. bind then writes the text, loads the tray and up to four sticker previews from local files
 * through ImageLoader, and wires both click listeners to the given callback.
 */
package app.sticker.list2;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

import java.io.File;
import java.util.List;

import app.sticker.ImageLoader;
import app.sticker.list.LinkItem;
import feed.adapter.PackBaseAdapter.PackAdCallback;
import tf.LocalPack;
import tf.LocalSticker;

/**
 * Row of a pack found on the device: tray, name, publisher and the first stickers. The add button
 * reports the item through onAdLoaded, a tap on the row through onAdDismissed.
 */
public class PackViewHolder extends BasePackViewHolder {
    private static final int MAX_PREVIEWS = 4;

    private final SimpleDraweeView tray;
    private final TextView title;
    private final TextView publisher;
    private final ImageView addButton;
    private final LinearLayout imageList;

    public PackViewHolder(@NonNull View itemView) {
        super(itemView);
        tray = itemView.findViewById(R.id.sticker_pack_tray);
        title = itemView.findViewById(R.id.sticker_pack_title);
        publisher = itemView.findViewById(R.id.sticker_pack_publisher);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        imageList = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }

    public void bind(LinkItem item, PackAdCallback<LinkItem> listener) {
        LocalPack pack = item.getValue();
        // With a null pack, bind returns before setting anything, including the click listeners.
        if (pack == null) {
            return;
        }
        title.setText(pack.getName());
        publisher.setText(pack.getPublisher());
        ImageLoader.load(tray, toUri(pack.getTrayImageFile()));
        // Holders are reused, so previews from an earlier bind are cleared before new ones are
        // added; otherwise they would pile up.
        imageList.removeAllViews();
        List<LocalSticker> stickers = pack.getStickers();
        // Each preview gets the list's layout height as both width and height, so previews are
        // square: a list 56 pixels high gives 56x56 images. Without layout params, both sides are
        // WRAP_CONTENT.
        int size = imageList.getLayoutParams() != null ? imageList.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // A pack with 2 stickers shows 2 previews; a pack with 10 shows 4.
        for (int i = 0; i < Math.min(MAX_PREVIEWS, stickers.size()); i++) {
            SimpleDraweeView image = (SimpleDraweeView) LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.pack_online_item_image, imageList, false);
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            ImageLoader.load(image, toUri(stickers.get(i).getPath()));
            imageList.addView(image);
        }
        addButton.setOnClickListener(v -> listener.onAdLoaded(item));
        itemView.setOnClickListener(v -> listener.onAdDismissed(item));
    }

    private static Uri toUri(String path) {
        // A null path gives a null Uri instead of a File built from null.
        return path == null ? null : Uri.fromFile(new File(path));
    }
}
