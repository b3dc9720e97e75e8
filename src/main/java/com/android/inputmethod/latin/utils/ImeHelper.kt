package com.android.inputmethod.latin.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.inputmethod.EditorInfo

import analytics.Analytics
import com.android.inputmethod.keyboard.KeyboardExtras
import com.android.inputmethod.latin.LatinIME
import com.android.inputmethod.latin.settings.LatinSettings
import com.bratelio.sticker.pojo.StickerPack

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

import app.stickers.cuteRaccoonPackJson
import app.stickers.samoyedPackJson
import app.stickers.wonderfulDayPackJson
import app.sticker2.toStickerPack

object ImeHelper {

    /**
     * Package names associated with popular messaging apps.
     */
    val messengerPackageList by lazy {
        listOf(
            "com.facebook.orca",
            "org.telegram.messenger",
            "com.whatsapp",
            "com.whatsapp.w4b",
            "com.gbwhatsapp"
        )
    }

    /**
     * Package names of WhatsApp and its variants.
     */
    val whatsAppPackageList by lazy {
        listOf(
            "com.whatsapp",
            "com.whatsapp.w4b",
            "com.gbwhatsapp"
        )
    }

    @JvmStatic
    fun isInputFromOwnApp(context: Context?, latinIME: LatinIME?): Boolean {
        // Without either object there is no editor to compare, so the input counts as foreign.
        if (latinIME == null || context == null) return false
        return latinIME.currentInputEditorInfo.packageName == context.packageName
    }

    private var debounceJob: Job? = null

    @JvmStatic
    fun debounce(action: () -> Unit) {
        // Each call cancels the pending action, so only the last call within 200 ms runs.
        debounceJob?.cancel()
        // Runs on the main thread, so the action may touch views.
        debounceJob = CoroutineScope(Dispatchers.Main).launch {
            delay(200L)
            action()
        }
    }

    /**
     * Opens the launch activity of the app.
     * This method creates an Intent to launch the main activity associated with the current package.
     *
     * @param context The context used to start the activity.
     * @param itemId Optional item passed on to the app.
     * @param action When null, the open-app click is reported to analytics.
     */
    @JvmStatic
    fun openAppFromKeyboard(context: Context?, itemId: String? = null, action: (() -> Unit)? = null) {
        // Reported before the null checks, so the click is counted even when no app gets opened.
        if (action == null) Analytics.trackEvent("Keyboard_OpenApp_Click")
        context ?: return
        // Get the package name
        val packageName: String? = context.packageName
        if (packageName.isNullOrEmpty()) return
        // Create an Intent to start the main activity
        val intent: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
        // getLaunchIntentForPackage returns null when the package has no launcher activity; then
        // nothing starts.
        intent?.apply {
            putExtra("keyboard_action", "Keyboard")
            putExtra("portal", KeyboardExtras.PORTAL)
            // Empty or null item ids are left out instead of being sent as extras.
            if (itemId.isNullOrEmpty().not()) putExtra(KeyboardExtras.EXTRA_PACK_ID, itemId)

        }?.also {
            context.startActivity(it)
        }

    }

    @JvmStatic
    fun openAppWithAction(context: Context?, action: Int) {
        context ?: return
        val packageName: String? = context.packageName
        if (packageName.isNullOrEmpty()) return
        val intent: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
        intent?.apply {
            putExtra("keyboard_action", "Keyboard")
            putExtra("portal", KeyboardExtras.PORTAL)
            putExtra(KeyboardExtras.EXTRA_TAB, action)
        }?.also {
            context.startActivity(it)
        }

    }

    /**
     * Unzips an asset file into the application's files directory under a folder named "keyboard/packs".
     * @param context The application context used to access assets and file storage.
     * @param assetName The name of the asset file to be unzipped.
     */
    @Throws(IOException::class)
    private fun unzipAssetPack(context: Context, assetName: String) {
        val inputStream = context.assets.open(assetName)
        try {
            val zis = ZipInputStream(inputStream)
            var zipEntry = zis.nextEntry
            while (zipEntry != null) {
                // Entries land under filesDir/keyboard/packs, keeping each entry's relative path.
                val newFile = File(context.filesDir.absolutePath + File.separator + "keyboard" + File.separator + "packs", File.separator + zipEntry.name)
                if (zipEntry.isDirectory) {
                    newFile.mkdir()
                } else {
                    // Parent folders are created here because an archive need not list directory
                    // entries before their files.
                    newFile.parentFile?.mkdirs()
                    val fos = FileOutputStream(newFile)
                    zis.copyTo(fos)
                    fos.close()
                }
                zipEntry = zis.nextEntry
            }
            zis.closeEntry()
            zis.close()
            Log.d("ImeHelper", "Unzip successful!")
        } catch (e: Throwable) {
            Log.e("ImeHelper", "Failed to unzip file: ${e.message}")
        }
    }

    /**
     * Writes preset sticker packs to the local storage.
     * @param context The application context used to access assets and file storage. Can be null.
     */
    @JvmStatic
    fun writePresetPacks(context: Context?) {
        Log.d("ImeHelper", "writePresetPack")
        if (context == null) return
        // Runs on the IO dispatcher because it parses JSON and writes files.
        GlobalScope.launch(Dispatchers.IO) {
            val assetList = listOf(
                cuteRaccoonPackJson,
                samoyedPackJson,
                wonderfulDayPackJson
            )
            assetList.forEach {
                val oldPack = StickerPack.fromJson(JSONObject(it))
                val pack = oldPack.toStickerPack()

                // Each pack's files come from an asset named after its id, e.g. id "abc" reads
                // "abc.zip".
                unzipAssetPack(context, "${pack.id}.zip")

                // Saved after the unzip call returns, whether or not unzipping succeeded, since
                // unzip errors are only logged.
                LatinSettings.getInstance().getStorage().getPackStore().save(pack)
            }
        }
    }

    /**
     * Retrieves the package names of WhatsApp and its variants.
     * @return A list of package names relevant to WhatsApp.
     */
    @JvmStatic
    fun getWhatsAppPackages() = whatsAppPackageList

    /** Opens the app from the keyboard, where packs are added to the keyboard. */
    @JvmStatic
    fun openAddTips(context: Context?) = openAppFromKeyboard(context)

    @JvmStatic
    fun open(context: Context?) = openAppFromKeyboard(context)

    /** Runs a keyboard UI task; a failure is logged and does not take the keyboard down. */
    @JvmStatic
    fun runTask(task: () -> Unit) {
        runCatching(task).onFailure { Log.e("ImeHelper", "task failed", it) }
    }

    @JvmStatic
    fun isFromChatApp(info: EditorInfo?): Boolean {
        // Only exact package matches count; a null editor is never a chat app.
        return info != null && messengerPackageList.contains(info.packageName)
    }

}
