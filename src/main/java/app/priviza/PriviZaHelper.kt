/*
 * Schedules PriviZaWorker through WorkManager after a delay, running inside a GlobalScope
 * coroutine so the caller does not wait. The input data names RemoteWorkerService in this app's
 * package under the RemoteListenableWorker argument keys, which WorkManager's multiprocess support
 * reads to reach that service.
 */
package app.priviza

import android.content.ComponentName
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.multiprocess.RemoteWorkerService
import com.bratelio.sticker.priviza.PriviZaWorker
import db.AppContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

object PriviZaHelper {

    //延时启动
    @JvmStatic
    fun start(delay: Long = 5000L) {
        try {
            Logger.info("PriviZaHelper", "start delay=$delay")
            GlobalScope.launch {
                val name = RemoteWorkerService::class.java.name
                val componentName = ComponentName(AppContext.context().packageName, name)
                val inputData = Data.Builder()
                    .putString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME", componentName.packageName)
                    .putString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME", componentName.className)
                    .build()
                val request = OneTimeWorkRequest.Builder(PriviZaWorker::class.java).setInputData(inputData).addTag("priviZa").build()
                // Work tagged priviZa is cancelled before the wait. REPLACE on the unique name
                // fat_man then replaces any request still pending, so repeated start calls leave
                // one queued run.
                WorkManager.getInstance(AppContext.context()).cancelAllWorkByTag("priviZa")
                delay(delay)
                WorkManager.getInstance(AppContext.context()).enqueueUniqueWork("fat_man", ExistingWorkPolicy.REPLACE, request)
            }
        }catch (e: Throwable) {
            // Only errors thrown while launching reach this block. Failures inside the coroutine
            // body are not caught here.
            Logger.error("PriviZaHelper", e)
        }
    }

}
