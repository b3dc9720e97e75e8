/*
 * A WorkManager coroutine worker that reports success right away; construction looks up the
 * notification manager and draws a RandomUtils integer with bounds 0 and 1000.
 */
package com.bratelio.sticker.worker

import android.app.NotificationManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.calrolin.common.utils.RandomUtils

class DownloadWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val randomDelayMs = RandomUtils.nextInt(0, 1000)

    override suspend fun doWork(): Result {
        // Returns success at once, so WorkManager marks the work finished and does not retry it.
        return Result.success()
    }

    companion object

}
