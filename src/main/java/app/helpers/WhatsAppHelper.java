/*
 * Adds sticker packs to WhatsApp and its variants and handles the result that comes back.
 * addStickerPackToWA either hands the pack to the keyboard when keyboard mode is active and runs
 * the success steps at once, or checks the app state, regenerates the tray image if needed and
 * starts the enable-pack intent with request code ADD_PACK. The pack id travels through the
 * AppContext key "activing_pack_id", which is set before the intent starts because onInstallResult
 * reads it back to log, report, post bus events and mark the pack active. Other methods cache
 * capability checks in AppContext, share links and open group links.
 */
package app.helpers;

import app.analytics.EventParams;
import app.analytics.EventReporter;
import app.api.OnlinePackApi;
import app.config2.StickerConfig;
import app.deeplink.BaseStickerActivity;
import app.sticker.BitmapUtils;
import app.sticker.PackInstallChecker;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.UriUtils;
import app.sticker.ViewUtils;
import events.EventBus;
import events.EventMessage;
import app.sticker.ThreadUtils;
import com.calrolin.libs.stickerpackuser.R;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.StickerPack;
import db.AppContext;
import storage.KeyValueStore;
import store.StoreHelper;
import install.PackInstallReporter;
import mode.KeyboardMode;
import analytics.Analytics;
import dialogs.ConfirmDialog;
import logging.Logger;
import sticker.pack.StickerPackManager;
import sticker.pack.UnactivatedPackTracker;
import app.service.ServiceLocator;
import settings.ConfigValues;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhatsAppHelper {
    private static final String TAG = "WAHelper";
    private static final String ACTION_ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    /**
     * Request code for startActivityForResult; onInstallResult ignores results that carry any
     * other code.
     */
    private static final int ADD_PACK = 200;
    /**
     * Probed in this order by isAnimationSupported; the first package whose version code passes
     * the check decides the answer.
     */
    private static final List<String> WHATSAPP_PACKAGES = Arrays.asList("com.whatsapp", "com.gbwhatsapp", "com.whatsapp.w4b");

    /**
     * Unless force is true or no Boolean is cached under "support_anim", the cached answer is
     * returned. Otherwise each package's version code is compared with 210319000, and the first
     * that reaches it caches and returns true. If none passes, or a call throws and ends the scan,
     * false is cached and returned.
     */
    public static boolean isAnimationSupported(boolean force) {
        if (!force && AppContext.get("support_anim") instanceof Boolean) {
            return (boolean) AppContext.get("support_anim");
        }
        try {
            for (String packageName : WHATSAPP_PACKAGES) {
                Integer VersionCode = PackInstallChecker.getVersionCode(AppContext.getContext(), packageName);
                if (!StringUtils.isNull(VersionCode) && VersionCode >= 210319000) {
                    AppContext.put("support_anim", true);
                    return true;
                }
            }
        } catch (Throwable ex) {
            //ignore
        }
        AppContext.put("support_anim", false);
        return false;
    }

    /**
     * Uses the keyboard when keyboard mode is active, because ignoreUseWa is false here.
     */
    public static boolean addStickerPack(FragmentActivity fragmentActivity, StickerPack pack, String portal) {
        return addStickerPackToWA(fragmentActivity, pack, portal, false);
    }

    /**
     * ignoreUseWa forces the WhatsApp path even in keyboard mode. Returns true when the keyboard
     * took the pack or an install activity started. Returns false when the flow stops: the version
     * dialog for an animated pack, none of the three apps installed, all three already
     * whitelisting the id, a failed launch, or an exception, which is logged and shown as a toast.
     */
    public static boolean addStickerPackToWA(FragmentActivity fragmentActivity, StickerPack pack, String portal, boolean ignoreUseWa) {
        if (KeyboardMode.isActive() && !ignoreUseWa) {
            KeyboardHelper.addStickerPackToKeyboard(fragmentActivity, pack, portal);
            // The id is stored before onPayResult(3000) so the block below can run the same steps
            // as the RESULT_OK branch of onInstallResult: bus event, unactivated mark, dialog,
            // flag, server activation, analytics and report.
            AppContext.put("activing_pack_id", pack.getIdentifier());
            StickerPackManager.onPayResult(3000);
            // Reads the pending pack id from AppContext, set above to this pack.
            if (AppContext.get("activing_pack_id") instanceof String) {
                final String packId = String.valueOf(AppContext.get("activing_pack_id"));

                if (StringUtils.startsWith(packId, "box")) {
                    EventBus.getInstance().post(new EventMessage(ServiceLocator.get(StickerConfig.class).getIndex(), "Ok"));
                }

                UnactivatedPackTracker.markUnactivatedPack(packId);
                ServiceLocator.get(StickerConfig.class).showDialog(fragmentActivity, fragmentActivity.getSupportFragmentManager(), packId);
                KeyValueStore.getInstance().putBoolean("pack_activated_once", true);

                // Server activation runs off the UI thread, so the dialog and logging below do not
                // wait for it.
                ThreadUtils.runInBackground(() -> setPackActive(packId));

                logInstallEvent(fragmentActivity, packId, "Succ");
                PackInstallReporter.report(fragmentActivity, packId, null);

                return true;
            }
            return true;
        }
        try {
            Logger.debug(TAG, "addStickerPackToWA: " + pack.toString());
            // Animated packs get the WhatsApp version dialog instead of an install when the config
            // reports not visible and a WhatsApp package is found on the device.
            if (pack.isAnimatedStickerPack() && !ServiceLocator.get(StickerConfig.class).isVisible() && !StringUtils.isEmpty(PackInstallChecker.findWhatsAppPackage(fragmentActivity))) {
                showWaVersionDialog(fragmentActivity);
                return false;
            }
            // A long toast is shown and false returned when none of the three apps is installed.
            if (!StickerWhitelist.isWhatsappInstalled(fragmentActivity.getPackageManager()) && !StickerWhitelist.isWhatsappBusinessInstalled(fragmentActivity.getPackageManager()) && !StickerWhitelist.isGbWhatsappInstalled(fragmentActivity.getPackageManager())) {
                ToastUtils.showLongRes(fragmentActivity, R.string.g);
                return false;
            }

            // Runs before the intent is built, so a regenerated tray file is already saved through
            // PackRepository when the app asks for the pack.
            fixTrayImage(pack);

            String identifier = pack.getIdentifier();
            AppContext.put("activing_pack_id", identifier);

            boolean isWhatsappWhitelisted = StickerWhitelist.isWhatsappWhitelisted(fragmentActivity, identifier);
            boolean isWhatsappBusinessWhitelisted = StickerWhitelist.isWhatsappBusinessWhitelisted(fragmentActivity, identifier);
            boolean isGbWhatsappWhitelisted = StickerWhitelist.isGbWhatsappWhitelisted(fragmentActivity, identifier);

            // If neither WhatsApp nor Business whitelists the id, a chooser is shown. Otherwise
            // the first app, in the order WhatsApp, Business, GB, that lacks the id is targeted.
            // Example: whitelisted only in WhatsApp, so Business is targeted; whitelisted in all
            // three, so there is a toast and false.
            if (!isWhatsappWhitelisted && !isWhatsappBusinessWhitelisted) {
                return startChooserInstall(fragmentActivity, identifier, pack.getName(), portal);
            } else if (!isWhatsappWhitelisted) {
                return startWhatsAppInstall(fragmentActivity, identifier, pack.getName(), StickerWhitelist.whatsappPackage, portal);
            } else if (!isWhatsappBusinessWhitelisted) {
                return startWhatsAppInstall(fragmentActivity, identifier, pack.getName(), StickerWhitelist.whatsappBusinessPackage, portal);
            } else if (!isGbWhatsappWhitelisted) {
                return startWhatsAppInstall(fragmentActivity, identifier, pack.getName(), StickerWhitelist.gbWhatsappPackage, portal);
            } else {
                ToastUtils.showLongRes(fragmentActivity, R.string.g);
            }
        } catch (Exception e) {
            Logger.error(TAG, "error adding sticker pack to WhatsApp", e);
            ToastUtils.showLongRes(fragmentActivity, R.string.g);
        }
        return false;
    }

    // The tray image is regenerated unless it is an existing file of at most 50 KB and 96x96 pixels
    private static void fixTrayImage(StickerPack pack) {
        // Starts at true, so a missing name, a missing file, a file over 50 KB, any other size or
        // an error while measuring all lead to regeneration.
        boolean needConvertTray = true;
        try {
            if (!StringUtils.isEmpty(pack.getTrayImageFile())) {
                File file = new File(AppContext.getContext().getFilesDir().getAbsolutePath(), pack.getTrayImageFile());
                if (file.exists() && file.length() <= (50 * 1024L)) {
                    Pair<Integer, Integer> size = BitmapUtils.getImageSize(file.getAbsolutePath());
                    if (size.first == 96 && size.second == 96) {
                        needConvertTray = false;
                    }
                }
            }
        } catch (Throwable throwable) {
            //ignore
        }
        if (needConvertTray) {
            // The first sticker's image is converted to become the tray. A pack with no stickers
            // throws here, and addStickerPackToWA's catch turns that into a toast and false.
            pack.setTrayImageFile(LocalStickerHelper.convertStickerToPng(pack.getStickers().get(0).getImageFileName()));
            PackRepository.save(AppContext.getContext(), pack);
        }
    }

    /**
     * Logs "Install_Box_<result>" for ids starting with "box_separate" and "Install_Pack_<result>"
     * for all others. A "Succ" result also logs "Install_Succ" with portal "sticker" for boxes or
     * "pack" otherwise. Example: id "box_separate_1" with "Cancel" logs only Install_Box_Cancel.
     */
    private static void logInstallEvent(Activity activity, String packId, String result) {
        String pkgOrBox;
        if (StringUtils.startsWith(packId, "box_separate")) {
            pkgOrBox = "Box";
        } else {
            pkgOrBox = "Pack";
        }
        Analytics.log("Install_" + pkgOrBox + "_" + result);
        if (result.equals("Succ")) {
            String portal = pkgOrBox.equals("Box") ? "sticker" : "pack";
            Analytics.logWithParams("Install_Succ", new EventParams().addPortal(portal));
        }
    }

    /**
     * Treats each key of the config extras as a package name, logs every installed one with its
     * mapped value, then logs the total as "count". Both events go through logThrottled with
     * Long.MAX_VALUE. Any error drops the report without a trace.
     */
    public static void reportExistingPacks() {
        try {
            Map<String, String> extras = ServiceLocator.get(StickerConfig.class).getExtras();
            int count = 0;
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                if (PackInstallChecker.isInstalled(AppContext.getContext(), entry.getKey())) {
                    count++;
                    Analytics.logThrottled("Install_Exist_Pkg", EventParams.ofValue(entry.getValue()), Long.MAX_VALUE);
                }
            }
            Analytics.logThrottled("Install_Exist_App", EventParams.of("count", String.valueOf(count)), Long.MAX_VALUE);
        } catch (Throwable throwable) {
            //ignore
        }
    }

    /**
     * Builds the enable-pack intent: the action plus three extras whose keys, and the description
     * value, come from StickerConfig. It also records the id in AppContext, so the pending id is
     * set even before the chooser launches.
     */
    @NonNull
    private static Intent createEnableIntent(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ENABLE_STICKER_PACK);
        AppContext.put("activing_pack_id", identifier);
        intent.putExtra(ServiceLocator.get(StickerConfig.class).getMessage(), identifier);
        intent.putExtra(ServiceLocator.get(StickerConfig.class).getHost(), ServiceLocator.get(StickerConfig.class).getDescription());
        intent.putExtra(ServiceLocator.get(StickerConfig.class).getPackageName(), stickerPackName);
        return intent;
    }

    /**
     * A stored "super_man:wa_to_download_enable_status" value overrides the check: 1 enables and
     * any other nonzero value disables. With 0, which is also the default when unset, the result
     * is true only when the config isShown and none of the three apps is installed. Either way the
     * result is cached under "wa_to_download_enable" for canWaDownload.
     */
    private static boolean isWaToDownloadEnabled() {
        boolean enabled = false;
        int getFormAB = KeyValueStore.getInstance().getInt("super_man:wa_to_download_enable_status", 0);
        if (getFormAB == 0) {
            if (ServiceLocator.get(StickerConfig.class).isShown() && !StickerWhitelist.isWhatsappInstalled(AppContext.getContext().getPackageManager()) && !StickerWhitelist.isWhatsappBusinessInstalled(AppContext.getContext().getPackageManager()) && !StickerWhitelist.isGbWhatsappInstalled(AppContext.getContext().getPackageManager())) {
                enabled = true;
            }
            AppContext.put("wa_to_download_enable", enabled);
        } else {
            AppContext.put("wa_to_download_enable", getFormAB == 1);
            enabled = getFormAB == 1;
        }
        return enabled;
    }

    /**
     * Debug builds can force the answer with "debug_wa_to_download". Otherwise refresh recomputes
     * synchronously. Without refresh the cached value is returned, and when nothing is cached
     * false is returned now while a background refresh fills the cache for later calls. A null
     * refresh throws when it is unboxed.
     */
    public static boolean canWaDownload(Boolean refresh) {
        if (ConfigValues.FeatureFlags.isDebugBuild()) {
            Boolean debugEnabled = ConfigValues.getBoolean("debug_wa_to_download");
            if (debugEnabled != null) {
                return debugEnabled;
            }
        }

        Object socre = AppContext.get("wa_to_download_enable");
        if (!refresh) {
            if (socre instanceof Boolean) {
                return (boolean) socre;
            } else {
                ThreadUtils.runInBackground(() -> refreshWaToDownloadStatus());
                return false;
            }
        } else {
            return isWaToDownloadEnabled();
        }
    }

    private static void refreshWaToDownloadStatus() {
        isWaToDownloadEnabled();
    }

    /**
     * Wraps the enable intent in a chooser and returns true once an activity starts. If no
     * activity can handle it, this logs Install_Failed, shows a toast and returns false. The
     * outcome arrives later in onInstallResult under ADD_PACK.
     */
    private static boolean startChooserInstall(FragmentActivity fragmentActivity, String identifier, String stickerPackName, String portal) {
        Intent enableIntent = createEnableIntent(identifier, stickerPackName);
        try {
            AppContext.put("activing_pack_id", identifier);
            Analytics.logWithParams("Install_Start", EventReporter.newBuilder().put("portal", portal).build());
            fragmentActivity.startActivityForResult(Intent.createChooser(enableIntent, fragmentActivity.getString(R.string.a)), ADD_PACK);
            return true;
        } catch (ActivityNotFoundException e) {
            Analytics.logWithParams("Install_Failed", EventReporter.newBuilder().put("reason", "WA uninstalled").build());
            ToastUtils.showLongRes(fragmentActivity, R.string.g);
            return false;
        }
    }

    /**
     * Builds the same intent as createEnableIntent inline and starts it directly. Unlike the
     * chooser path, a failure logs the event but shows no toast.
     */
    private static boolean startWhatsAppInstall(FragmentActivity fragmentActivity, String identifier, String stickerPackName, String pkgName, String portal) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ENABLE_STICKER_PACK);
        intent.putExtra(ServiceLocator.get(StickerConfig.class).getMessage(), identifier);
        intent.putExtra(ServiceLocator.get(StickerConfig.class).getHost(), ServiceLocator.get(StickerConfig.class).getDescription());
        intent.putExtra(ServiceLocator.get(StickerConfig.class).getPackageName(), stickerPackName);
        try {
            AppContext.put("activing_pack_id", identifier);
            Analytics.logWithParams("Install_Start", EventReporter.newBuilder().put("portal", portal).build());
            fragmentActivity.startActivityForResult(intent, ADD_PACK);
            return true;
        } catch (ActivityNotFoundException e) {
            Analytics.logWithParams("Install_Failed", EventReporter.newBuilder().put("reason", "WA uninstalled").build());
            return false;
        }
    }

    public static void shareWhatsAppLink(Context context, String url) {
        shareWhatsAppLinkWithTracking(context, url, null);
    }

    /**
     * An empty link falls back to the config's category string. The send intent is limited to
     * "com.whatsapp" but still wrapped in a chooser and started from the application context,
     * which is why FLAG_ACTIVITY_NEW_TASK is required. The share event carries content_type and
     * item_id only when tracking is given, and any exception is logged and swallowed.
     */
    public static void shareWhatsAppLinkWithTracking(Context context, String link, Pair<String, String> tracking) {
        try {
            if (StringUtils.isEmpty(link)) {
                link = ServiceLocator.get(StickerConfig.class).getCategory();
            }
            Logger.debug(TAG, "sendWhatAppLink: " + link);
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra("android.intent.extra.TEXT", "Tap to download stickers" + '\n' + link);
            Intent chooser = Intent.createChooser(sendIntent, "Share with");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(chooser);

            Map<String, String> props = new HashMap<>();
            if (tracking != null) {
                props.put("content_type", tracking.first);
                props.put("item_id", tracking.second);
            }
            Analytics.logWithParams("share", props);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * NEW_TASK lets a non-activity context start the view. An unparsable link or a missing handler
     * is logged, not thrown.
     */
    public static void joinWhatsAppGroup(Context context, String link) {
        try {
            Logger.debug(TAG, "joinWhatAppGroup: " + link);
            Intent intent = new Intent("android.intent.action.VIEW", UriUtils.parseUri(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Only ADD_PACK results are handled, and StickerConfig.clear runs first for each of them.
     * RESULT_CANCELED (0) with data is "Failed" when a "validation_error" extra exists and
     * "Cancel" otherwise, and ends with onPayResult(3002). Without data it is a plain cancel that
     * ends with onPayResult(3001). RESULT_OK (-1) runs the success steps. Other result codes do
     * nothing further.
     */
    public static void onInstallResult(FragmentActivity fragmentActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode == WhatsAppHelper.ADD_PACK) {
            ServiceLocator.get(StickerConfig.class).clear();
            if (resultCode == 0) {
                String stat = "Cancel";
                if (data != null) {
                    String string = data.getStringExtra("validation_error");
                    if (string != null) {
                        if (ServiceLocator.get(StickerConfig.class).isCanceled()) {
                            BaseStickerActivity.MessageDialogFragment.newInstance(R.string.T, string).show(fragmentActivity.getSupportFragmentManager(), "validation error");
                        }
                        Logger.warn(TAG, "Validation failed:" + string);

                        // On a validation error the pending pack is reported with the error text.
                        // Ids not starting with "box_separate" are appended once to
                        // "pack_add_damage_ids", and an id stored under the pack's own key is
                        // dropped when the error text contains it.
                        if (AppContext.get("activing_pack_id") instanceof String) {
                            final String packId = (String) AppContext.get("activing_pack_id");
                            // An empty id returns from the whole method, which skips the stat
                            // logging and onPayResult(3002) below.
                            if (StringUtils.isEmpty(packId)) {
                                return;
                            }
                            PackInstallReporter.report(fragmentActivity, packId, string);
                            if (!StringUtils.startsWith(packId, "box_separate")) {
                                List<String> damageIds = Arrays.asList(KeyValueStore.getInstance().getStringArray("pack_add_damage_ids"));
                                if (!damageIds.contains(packId)) {
                                    KeyValueStore.getInstance().appendToArray("pack_add_damage_ids", packId);
                                }
                            }
                            String[] ids = KeyValueStore.getInstance().getStringArray(packId);
                            // Only the first stored id found in the error text is removed; break
                            // stops the scan there.
                            for (String id : ids) {
                                if (StringUtils.contains(string, id)) {
                                    KeyValueStore.getInstance().removeFromArray(packId, id);
                                    break;
                                }
                            }
                        }
                    }

                    if (string != null) {
                        stat = "Failed";
                    }

                    if (AppContext.get("activing_pack_id") instanceof String) {
                        logInstallEvent(fragmentActivity, (String) AppContext.get("activing_pack_id"), stat);
                        if (StringUtils.startsWith((String) AppContext.get("activing_pack_id"), "box")) {
                            EventBus.getInstance().post(new EventMessage(ServiceLocator.get(StickerConfig.class).getIndex(), stat));
                        }
                    }

                    // Fires for both Failed and Cancel with data. When no error text came back,
                    // the reason reads "Validation failed:null".
                    Analytics.logWithParams("Install_" + stat, EventReporter.newBuilder().put("reason", "Validation failed:" + string).build());
                    StickerPackManager.onPayResult(3002);
                } else {
                    Analytics.log("Install_Cancel");
                    if (AppContext.get("activing_pack_id") instanceof String) {
                        logInstallEvent(fragmentActivity, (String) AppContext.get("activing_pack_id"), "Cancel");
                        if (StringUtils.startsWith((String) AppContext.get("activing_pack_id"), "box")) {
                            EventBus.getInstance().post(new EventMessage(ServiceLocator.get(StickerConfig.class).getIndex(), "Cancel"));
                        }
                    }
                    StickerPackManager.onPayResult(3001);
                }
            } else if (resultCode == -1) {
                // onPayResult(3000) runs before the id check, so it fires even when no pending id
                // is stored. The remaining steps match the keyboard path in addStickerPackToWA.
                StickerPackManager.onPayResult(3000);
                if (AppContext.get("activing_pack_id") instanceof String) {
                    final String packId = String.valueOf(AppContext.get("activing_pack_id"));
                    if (StringUtils.startsWith(packId, "box")) {
                        EventBus.getInstance().post(new EventMessage(ServiceLocator.get(StickerConfig.class).getIndex(), "Ok"));
                    }
                    UnactivatedPackTracker.markUnactivatedPack(packId);
                    ServiceLocator.get(StickerConfig.class).showDialog(fragmentActivity, fragmentActivity.getSupportFragmentManager(), packId);
                    KeyValueStore.getInstance().putBoolean("pack_activated_once", true);
                    ThreadUtils.runInBackground(() -> setPackActiveDeferred(packId));
                    logInstallEvent(fragmentActivity, packId, "Succ");
                    PackInstallReporter.report(fragmentActivity, packId, null);
                }
            }
        }
    }

    /**
     * Marks the pack active on the server through OnlinePackApi; both callers run it on a
     * background thread.
     */
    private static void setPackActive(String packId) {
        OnlinePackApi.operatePack(packId, OnlinePackApi.PackOperation.ACTIVE);
    }

    private static void setPackActiveDeferred(String packId) {
        OnlinePackApi.operatePack(packId, OnlinePackApi.PackOperation.ACTIVE);
    }

    /**
     * Cached under "private_storage_way" in the same way as isAnimationSupported. The result is
     * true only when the WhatsApp Stickers media folder exists under Android/media on external
     * storage. An error counts as absent, and false is cached.
     */
    public static boolean hasWaStickerDirectory(boolean refresh) {
        if (!refresh && AppContext.get("private_storage_way") instanceof Boolean) {
            return (boolean) AppContext.get("private_storage_way");
        }

        try {
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers";
            File file = new File(fileName);
            if (file.exists()) {
                AppContext.put("private_storage_way", true);
                return true;
            }
        } catch (Throwable ex) {
            //ignore
        }
        AppContext.put("private_storage_way", false);
        return false;
    }


    /**
     * Skips when ViewUtils reports the activity dead. setCancelable(false) keeps the dialog open
     * until one of its two buttons is used, and each button dismisses it and logs its own event.
     */
    private static void showWaVersionDialog(FragmentActivity fragmentActivity) {
        if (ViewUtils.isActivityDead(fragmentActivity)) {
            return;
        }
        Analytics.log("Main_WAVersion_Dlg");
        ConfirmDialog confirmDialog = new ConfirmDialog(fragmentActivity);
        confirmDialog.setTitleText(fragmentActivity.getString(R.string.c));
        confirmDialog.setMessage(fragmentActivity.getString(R.string.b));
        confirmDialog.setCancelable(false);
        confirmDialog.setOnCancelClickListener(view -> onVersionDialogCancel(confirmDialog, view));
        confirmDialog.setOnSubmitClickListener(view -> onVersionDialogSubmit(confirmDialog, fragmentActivity, view));
        confirmDialog.show();
    }

    /**
     * Sends the user to the store page of the WhatsApp package found on the device.
     */
    private static void onVersionDialogSubmit(ConfirmDialog confirmDialog, FragmentActivity fragmentActivity, View view) {
        confirmDialog.dismiss();
        Analytics.log("Main_WAVersion_Dlg_Submit");
        StoreHelper.openStorePage(fragmentActivity, PackInstallChecker.findWhatsAppPackage(fragmentActivity));
    }

    private static void onVersionDialogCancel(ConfirmDialog confirmDialog, View view) {
        confirmDialog.dismiss();
        Analytics.log("Main_WAVersion_Dlg_Cancel");
    }
}
