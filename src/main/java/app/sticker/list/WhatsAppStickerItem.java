/*
 * Sticker item backed by a WhatsApp sticker file, using the file path as both the id and the
 * thumbnail source.
 */
package app.sticker.list;

import android.net.Uri;

import com.bratelio.sticker.pojo.WASticker;

import java.io.File;

public class WhatsAppStickerItem extends BaseStickerItem<WASticker> {
    public static boolean isWhatsAppStickerType(int viewType) {
        return -1170307221 == viewType;
    }

    @Override
    public int getViewType() {
        return -1170307221;
    }

    @Override
    public String getId() {
        return value.getPath();
    }

    @Override
    public long getCreateTime() {
        return value.getCreateTime();
    }

    @Override
    public String getAuthorName() {
        return value.getAuthor();
    }

    @Override
    public String getAuthorId() {
        // No author id is available, so this returns an empty string rather than null.
        return "";
    }

    @Override
    public String getThumbUrl() {
        // Turns the local path into a file-scheme URI string; a null path would throw in the File
        // constructor.
        return Uri.fromFile(new File(value.getPath())).toString();
    }

    public WhatsAppStickerItem(WASticker waSticker) {
        super(waSticker);
    }


}
