package com.bratelio.sticker.moudle.report

import android.content.Context
import android.content.Intent
import com.bratelio.sticker.moudle.detail.ContentReportActivity
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack
import db.AppContext

/**
 * The report page for one sticker, pack or Tenor sticker. It returns result code 222 once a
 * report was sent.
 */
class ReportPageActivity : ContentReportActivity() {
    companion object {
        private fun intentFor(context: Context, key: String, target: Any): Intent {
            for (k in arrayOf(KEY_PACK, KEY_STICKER, KEY_TENOR)) {
                AppContext.remove(k)
            }
            AppContext.put(key, target)
            return Intent(context, ReportPageActivity::class.java)
        }

        fun createIntent(context: Context, sticker: OnlineSticker): Intent = intentFor(context, KEY_STICKER, sticker)

        fun newIntent(context: Context, pack: OnlineStickerPack): Intent = intentFor(context, KEY_PACK, pack)

        fun newIntent(context: Context, tenorId: String): Intent = intentFor(context, KEY_TENOR, tenorId)

        private const val KEY_PACK = "report_online_pack"
        private const val KEY_STICKER = "report_online_sticker"
        private const val KEY_TENOR = "report_tenor_id"
    }
}
