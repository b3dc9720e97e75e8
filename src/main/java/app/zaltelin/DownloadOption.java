package app.zaltelin;

import app.helpers.DownloadHelper;

/**
 * How a sticker download was asked for: the operation and whether the file is saved without the
 * watermark.
 */
public class DownloadOption {
    private final DownloadHelper.OperateType operateType;
    private final boolean noWatermark;

    public DownloadOption(DownloadHelper.OperateType operateType, boolean noWatermark) {
        this.operateType = operateType;
        this.noWatermark = noWatermark;
    }

    public DownloadHelper.OperateType getOperateType() {
        return operateType;
    }

    public boolean isNoWatermark() {
        return noWatermark;
    }
}
