package tagsticker;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bratelio.sticker.moudle.stickers.TabTag;

import app.sticker.mix.StickerListFragment;

/**
 * The online sticker list of one tag (list mode 4). Arguments: "tag", "title", "portal".
 */
public class TagStickerFragment extends StickerListFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            setMode(4);
            setTab(new TabTag(args.getString("tag"), args.getString("title")));
            setPortal(args.getString("portal"));
        }
        super.onCreate(savedInstanceState);
    }
}
