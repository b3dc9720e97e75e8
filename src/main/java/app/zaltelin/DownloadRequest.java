package app.zaltelin;

import app.helpers.DownloadHelper;

/**
 * A request to save a sticker's files: what the user asked for, and whether the saved copy is
 * unlocked (no watermark), as after a rewarded ad.
 */
public class DownloadRequest {
    private final DownloadHelper.OperateType type;
    private final boolean unlock;

    public DownloadRequest(DownloadHelper.OperateType type, boolean unlock) {
        this.type = type;
        this.unlock = unlock;
    }

    public boolean shouldUnlock() {
        return unlock;
    }
}
