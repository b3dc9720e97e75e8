/*
 * Wraps another metadata source and forwards every interface call to it unchanged, while adding
 * its own HD and template flags and a tag list. The added flags are separate state: setHdFlag and
 * setTemplateFlag change isHdFlag and isTemplateFlag but not isHdSticker or isTemplateSticker.
 * Those two always report the wrapped object's answers.
 */
package app.sticker.meta;

import android.net.Uri;

import java.util.List;

public class StickerMetadataDecorator implements StickerMetadata {

    private final StickerMetadata delegate;
    private boolean hdFlag;
    private boolean templateFlag;
    /**
     * Null until setTags is called; the list is stored as given, not copied.
     */
    private List<String> tags;


    /**
     * The delegate is fixed here and every generate and is method reads through it, so a null
     * argument makes those calls throw.
     */
    public StickerMetadataDecorator(StickerMetadata metadata) {
        delegate = metadata;
    }


    public List<String> getTags() {
        return tags;
    }

    public boolean isHdFlag() {
        return hdFlag;
    }

    public boolean isTemplateFlag() {
        return templateFlag;
    }

    public void setHdFlag(boolean hdFlag) {
        this.hdFlag = hdFlag;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTemplateFlag(boolean templateFlag) {
        this.templateFlag = templateFlag;
    }

    @Override
    public String generateStickerId() {
        return delegate.generateStickerId();
    }

    @Override
    public String generateAuthName() {
        return delegate.generateAuthName();
    }

    @Override
    public String generateShortId() {
        return delegate.generateShortId();
    }

    @Override
    public long generateCreateTime() {
        return delegate.generateCreateTime();
    }

    @Override
    public Uri generateStickerUri() {
        return delegate.generateStickerUri();
    }

    @Override
    public Uri generateSecondUri() {
        return delegate.generateSecondUri();
    }

    @Override
    public boolean isHdSticker() {
        return delegate.isHdSticker();
    }

    @Override
    public boolean isTemplateSticker() {
        return delegate.isTemplateSticker();
    }
}
