package com.bratelio.sticker.priviza

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * The work PriviZaHelper enqueues as "fat_man". It runs in the app's own process and reports
 * success without doing any work, like the app's DownloadWorker.
 */
class PriviZaWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    override fun doWork(): Result {
        return Result.success()
    }
}
