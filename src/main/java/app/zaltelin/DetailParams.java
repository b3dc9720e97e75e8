package app.zaltelin;

import app.helpers.DownloadHelper;

/**
 * The download option the detail page hands to its presenter.
 */
public class DetailParams extends DownloadOption {
    public DetailParams(DownloadHelper.OperateType operateType, boolean noWatermark) {
        super(operateType, noWatermark);
    }
}
