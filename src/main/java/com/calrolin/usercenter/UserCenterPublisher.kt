/*
 * Replays publish jobs that were saved locally as JSON strings, handing each one to a callback
 * that other code assigns to simpleDiyPublisher or editSavePublisher. onLoggedIn starts the replay
 * unless the user is logged out. loginSuccessToPublish does the work in an IO coroutine: it reads
 * and deletes both stored lists under a class lock, then calls the callbacks outside the lock. If
 * a callback is null, its jobs are still read and removed but never run.
 */
package com.calrolin.usercenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import storage.KeyValueStore

object UserCenterPublisher {

    private val gson: Gson = Gson()
    /**
     * Stays null until assigned elsewhere; its arguments follow SimpleDiyTask's field order.
     */
    var simpleDiyPublisher: ((
        styleTemplate: String?,
        imgUri: String?,
        portal: String?,
        /** 是否发布帖子 */
        publish: Boolean,
        /**
         * 换背景时的背景path
         */
        bgPath: String?,
        /**
         * 发布帖子时，当前风格模板的tid
         */
        styleTid: String?,
        classification: String?,
        /**
         * 发布的tag参数
         */
        tags: List<String>?,
        /**
         * 是否已经从编辑页发帖成功了
         */
        sendEditorSaveUploadSucc: Boolean?
    ) -> Unit)? =
        null


    /**
     * Stays null until assigned elsewhere; its arguments follow EditSaveTask's field order, with
     * templateId in the styleTemplate slot.
     */
    var editSavePublisher: ((
        styleTemplate: String?,
        imgUri: String?,
        portal: String?,
        /** 是否发布帖子 */
        publish: Boolean,
        /**
         * 换背景时的背景id
         */
        bgId: String?,
        /**
         * 换背景时的背景path
         */
        bgPath: String?,
        /**
         * 发布帖子时，当前风格模板的tid
         */
        styleTid: String?,
        classification: String?,
    ) -> Unit)? =
        null

    fun onLoggedIn() {
        if (UserCenter.getInstance().loginState == UserCenter.LoginState.NOT_LOGIN) {
            return
        }
        loginSuccessToPublish()
    }

    /**上传本地存储未成功的post请求的发帖任务*/
    @JvmStatic
    fun loginSuccessToPublish() {
        CoroutineScope(Dispatchers.IO).launch {
            val editSaveRecords = ArrayList<EditSaveTask>()
            val simpleDIYRecords = ArrayList<SimpleDiyTask>()
            // Reading and removing under the class lock means two overlapping replays cannot both
            // pick up the same stored jobs.
            synchronized(UserCenterPublisher::class.java) {
                try {
                    // A missing key makes the !! throw, and any parse error falls into the same
                    // catch, so one bad entry drops this whole list while the other list is still
                    // read.
                    val jsonStrings = KeyValueStore.getInstance().getStringArray("UserUploadTask:SimpleDIYRecord")!!
                    simpleDIYRecords.addAll(jsonStrings.map {
                        gson.fromJson<SimpleDiyTask>(it, object : TypeToken<SimpleDiyTask>() {}.type)
                    })
                } catch (_: Exception) {}
                try {
                    val jsonStrings = KeyValueStore.getInstance().getStringArray("UserUploadTask:EditSaveRecord")!!
                    editSaveRecords.addAll(jsonStrings.map {
                        gson.fromJson<EditSaveTask>(it,object : TypeToken<EditSaveTask>() {}.type)
                    })
                } catch (_: Exception) {}

                // Both keys are removed even when parsing failed, so unreadable records are never
                // retried.
                KeyValueStore.getInstance().remove("UserUploadTask:SimpleDIYRecord")
                KeyValueStore.getInstance().remove("UserUploadTask:EditSaveRecord")
            }

            // Simple DIY jobs run before edit-save jobs, each group in stored order.
            for (task in simpleDIYRecords) {
                Logger.d("UserCenterPublisher", "upload SimpleDIY PublishTask : ${task.imgUri}")
                simpleDiyPublisher?.invoke(
                    task.styleTemplate, task.imgUri, task.portal, task.publish,
                    task.bgPath, task.styleTid, task.classification, task.tags, task.sendEditorSaveUploadSucc
                )
            }
            for (task in editSaveRecords) {
                Logger.d("UserCenterPublisher", "upload EditSave PublishTask : ${task.imgUri}")
                editSavePublisher?.invoke(
                    task.templateId, task.imgUri, task.portal, task.publish,
                    task.bgId,task.bgPath, task.styleTid, task.classification
                )
            }
        }
    }
}
