package app.detailhost;

import com.bratelio.sticker.pojo.OnlineSticker;

/**
 * The activity hosting the sticker detail page.
 */
public interface ZalteLinHost {
    /** Opens the report page for the sticker. */
    void reportSticker(OnlineSticker sticker);
}
