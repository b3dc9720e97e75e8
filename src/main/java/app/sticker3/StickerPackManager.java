/*
 * Starts pack downloads and uploads through sticker.pack.StickerPackManager, handing it one inner
 * listener per transfer. That listener records the pack as in flight on onStart, forwards each
 * callback to every registered listener of the matching kind whose accepts returns true, logs
 * analytics events, and removes the pack on a terminal callback; onProgress never removes it. A
 * request for an identifier already in flight starts nothing and calls notifyPendingProgress
 * instead. addListener and removeListener sort listeners by interface into the upload or download
 * set.
 */
package app.sticker3;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.analytics.EventParams;
import app.analytics.EventReporter;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import app.config2.StickerConfig;
import text.StringUtils;

import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import analytics.Analytics;
import sticker.pack.UnactivatedPackTracker;
import app.service.ServiceLocator;
import logging.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 管理表情包的上传与下载，并把回调转发给已注册的监听器
 */
public class StickerPackManager {

    /**
     * Keyed by pack identifier. An upload is listed here from onStart until a terminal callback.
     * While it is listed, uploadPack for the same identifier only replays progress. The
     * synchronized wrapper covers single calls from several threads, but iterating over the map
     * still needs a lock on it.
     */
    private Map<String, StickerPack> uploadingPacks = Collections.synchronizedMap(new ArrayMap<>());
    /**
     * Holds upload listeners; a listener that is neither an upload nor a download listener is
     * never added to either set.
     */
    private Set<PackListener.PackUploadListener<StickerPack>> uploadListeners = Collections.synchronizedSet(new ArraySet<>());
    /**
     * Same role as uploadingPacks, but for downloads; an entry is added in onStart.
     */
    private Map<String, OnlineStickerPack> downloadingPacks = Collections.synchronizedMap(new ArrayMap<>());
    private Set<PackListener.PackDownloadListener<OnlineStickerPack>> downloadListeners = Collections.synchronizedSet(new ArraySet<>());

    StickerPackManager() {
    }


    /**
     * 上报表情包下载结果
     */
    private void reportDownloadEvent(String packId, boolean success, String source, String type, long startTime, String reason) {
        String status = success ? "" : "-";
        status += EventReporter.bucketDurationShort(System.currentTimeMillis() - startTime);
        String pageName = StringUtils.isEqual(source, "push") ? "Noti" : "Base";
        EventReporter.ParamBuilder b = EventReporter.newBuilder()
                .put("pack_id", packId)
                .put("result", success ? "success" : "failed")
                .put("source", source)
                .put("time_used", status)
                .put("type", type)
                .put("contentLang", String.valueOf(ServiceLocator.get(StickerConfig.class).getSize()))
                .put("firstIn", String.valueOf(StickerPrefs.isFirstIn()))
                .put("firstDay", String.valueOf(ServiceLocator.get(StickerConfig.class).isPremium()));

        // Success passes an empty reason, so flag and msg appear only on failures; for example,
        // permission_failed becomes flag permission_failed and msg permission failed.
        if(!TextUtils.isEmpty(reason)) {
            b.put("flag", reason).put("msg", reason.replace("_", " "));
        }
        Analytics.logEvent(pageName + "_Download_Pack", b.build());
    }

    /**
     * The duplicate guard only sees a pack after its onStart has run. If the pack is already in
     * flight, nothing new starts; listeners just get a 0/0 progress for every running transfer.
     */
    public void downloadPack(FragmentActivity activity,
                             OnlineStickerPack pack) {
        if (this.downloadingPacks.containsKey(pack.getIdentifier())) {
            notifyPendingProgress();
            return;
        }
        // Only an allowSearch value of 1 counts as Public; any other value is reported as Private.
        boolean isPublic = pack.getAllowSearch() == 1;
        String type = isPublic ? "Public": "Private";
        // Taken before the request starts, so time_used covers the whole transfer up to the
        // terminal callback.
        long start = System.currentTimeMillis();
        String packId = pack.getIdentifier();
        // The source extra picks the page name in reportDownloadEvent and is also sent as the
        // source parameter.
        String source = pack.getExtras().getStringExtra("source");
        // This single listener is what sticker.pack.StickerPackManager calls back; it fans each callback
        // out to downloadListeners.
        sticker.pack.StickerPackManager.getOnlinePack(activity, pack, new PackListener.PackDownloadListener<OnlineStickerPack>(){


            @Override
            public boolean accepts(OnlineStickerPack onlinePack) {
                // Accepts every pack, so the lower layer delivers all of this transfer's events
                // here.
                return true;
            }

            @Override
            public void onDownloadSuccess(OnlineStickerPack onlinePack, StickerPack tempStickerPack) {
                for(PackListener.PackDownloadListener listener : StickerPackManager.this.downloadListeners) {
                    if(listener.accepts(onlinePack)) {
                        listener.onDownloadSuccess(onlinePack, tempStickerPack);
                    }
                }
                // Listeners run and the event is reported before the identifier is removed, so
                // during these callbacks the pack still counts as in flight and downloadPack for
                // it only replays progress.
                reportDownloadEvent(packId, true, source, type, start, "");
                // Only a successful download is recorded with UnactivatedPackTracker.
                UnactivatedPackTracker.recordUnactivatedPack(onlinePack.getIdentifier());
                StickerPackManager.this.downloadingPacks.remove(onlinePack.getIdentifier());
            }

            @Override
            public void onError(OnlineStickerPack onlinePack, Throwable e) {
                for(PackListener.PackDownloadListener listener : StickerPackManager.this.downloadListeners) {
                    if(listener.accepts(onlinePack)) {
                        listener.onError(onlinePack, e);
                    }
                }
                // Any Throwable from the lower layer is reported with the fixed reason failed, so
                // its message is not part of the event.
                reportDownloadEvent(packId, false, source, type, start, "failed");
                StickerPackManager.this.downloadingPacks.remove(onlinePack.getIdentifier());
            }

            @Override
            public void onPermissionDenied(OnlineStickerPack onlinePack) {
                for(PackListener.PackDownloadListener listener : StickerPackManager.this.downloadListeners) {
                    if(listener.accepts(onlinePack)) {
                        listener.onPermissionDenied(onlinePack);
                    }
                }
                reportDownloadEvent(packId, false, source, type, start, "permission_failed");
                StickerPackManager.this.downloadingPacks.remove(onlinePack.getIdentifier());
            }

            @Override
            public void onFailed(OnlineStickerPack onlinePack) {
                for(PackListener.PackDownloadListener listener : StickerPackManager.this.downloadListeners) {
                    // This callback forwards and removes the pack captured by downloadPack rather
                    // than its onlinePack argument.
                    if(listener.accepts(pack)) {
                        listener.onFailed(pack);
                    }
                }
                reportDownloadEvent(packId, false, source, type, start, "download_failed");
                StickerPackManager.this.downloadingPacks.remove(pack.getIdentifier());
            }

            @Override
            public void onProgress(OnlineStickerPack onlinePack, long progress, long total) {
                // Logs every progress tick under the CloudManager tag.
                Logger.info("CloudManager", "onProcess: " + onlinePack.getIdentifier() + "; progress=" + progress + "; total=" + total);
                for(PackListener.PackDownloadListener listener : StickerPackManager.this.downloadListeners) {
                    if(listener.accepts(onlinePack)) {
                        listener.onProgress(onlinePack, progress, total);
                    }
                }
            }

            @Override
            public void onStart(OnlineStickerPack onlinePack) {
                // Put before listeners run, so a downloadPack call made from a listener's onStart
                // for the same identifier is caught by the guard.
                StickerPackManager.this.downloadingPacks.put(onlinePack.getIdentifier(), onlinePack);
                for(PackListener.PackDownloadListener listener : StickerPackManager.this.downloadListeners) {
                    if(listener.accepts(onlinePack)) {
                        listener.onStart(onlinePack);
                    }
                }
            }
        });
    }
    /**
     * Routing uses else-if, so a listener implementing both interfaces is added to uploads only;
     * the sets ignore a listener added twice.
     */
    public void addListener(PackListener listener) {
        if(listener instanceof PackListener.PackUploadListener) {
            this.uploadListeners.add((PackListener.PackUploadListener)listener);
        } else if(listener instanceof PackListener.PackDownloadListener) {
            this.downloadListeners.add((PackListener.PackDownloadListener)listener);
        }
    }

    public void notifyPendingProgress() {
        // Sends 0 and 0 to each accepting listener, first for every pack in uploadingPacks and
        // then for every pack in downloadingPacks; with nothing in flight it does nothing.
        for(StickerPack pack : this.uploadingPacks.values()) {
            Iterator<PackListener.PackUploadListener<StickerPack>> iterator = this.uploadListeners.iterator();

            while(iterator.hasNext()) {
                PackListener.PackUploadListener<StickerPack> listener = iterator.next();
                if(listener.accepts(pack)) {
                    listener.onProgress(pack, 0L, 0L);
                }
            }
        }

        for(OnlineStickerPack pack : this.downloadingPacks.values()) {
            Iterator<PackListener.PackDownloadListener<OnlineStickerPack>> iterator = this.downloadListeners.iterator();

            while(iterator.hasNext()) {
                PackListener.PackDownloadListener<OnlineStickerPack> listener = iterator.next();
                if(listener.accepts(pack)) {
                    listener.onProgress(pack, 0L, 0L);
                }
            }
        }

    }

    /**
     * Uses the same routing as addListener, so a listener implementing both interfaces is removed
     * from uploads only.
     */
    public void removeListener(PackListener listener) {
        if(listener instanceof PackListener.PackUploadListener) {
            this.uploadListeners.remove(listener);
        } else if(listener instanceof PackListener.PackDownloadListener) {
            this.downloadListeners.remove(listener);
        }
    }

    public void uploadPack(FragmentActivity activity,
                           StickerPack local,
                           boolean isPrivate,
                           boolean anonymous,
                           String source) {
        // Same guard as downloadPack: an identifier already past onStart only triggers a progress
        // replay.
        if (this.uploadingPacks.containsKey(local.getIdentifier())) {
            notifyPendingProgress();
            return;
        }
        // isPrivate true gives type Private; type decides which analytics events below fire.
        String type = isPrivate ? "Private" : "Public";
        long start = System.currentTimeMillis();
        sticker.pack.StickerPackManager.addStickerPack(activity, local,
                isPrivate,
                anonymous,  new PackListener.PackUploadListener<StickerPack>(){

            @Override
            public boolean accepts(StickerPack localPack) {
                return true;
            }

            @Override
            public void onUploadSuccess(StickerPack localPack, OnlineStickerPack onlinePack) {
                // A null onlinePack returns before anything else. This leaves the identifier in
                // uploadingPacks and tells no listener, so later uploadPack calls for it only
                // replay progress.
                if(onlinePack == null) {
                    return;
                }
                Analytics.logEvent("Pack_Upload_Succ", new EventParams().addPortal(source));
                // Removed before listeners run, unlike on the download path, so a listener may
                // start a new upload of the same pack from onUploadSuccess.
                StickerPackManager.this.uploadingPacks.remove(localPack.getIdentifier());
                for(PackListener.PackUploadListener listener : StickerPackManager.this.uploadListeners) {
                    if(listener.accepts(localPack)) {
                        listener.onUploadSuccess(localPack, onlinePack);
                    }
                }
                // The event carries the current user's id and name, the local sticker count and
                // total size, and the duration bucket since start.
                EventReporter.ParamBuilder b = EventReporter.newBuilder()
                        .put("name", onlinePack.getName())
                        .put("pack_id", onlinePack.getIdentifier())
                        .put("user_id", UserCenter.getInstance().getCurrentUser().getId())
                        .put("user_name", UserCenter.getInstance().getCurrentUser().getName())
                        .put("count", String.valueOf(localPack.getStickers().size()))
                        .put("size", String.valueOf(localPack.getTotalSize()))
                        .put("time", EventReporter.bucketDurationShort(System.currentTimeMillis() - start));
                // The success event fires only for Public uploads, for example
                // Base_Pack_Upload_Public_Succ.
                if(!TextUtils.equals("Private", type)) {
                    Analytics.logEvent("Base_Pack_Upload_" + type + "_Succ", b.build());
                }
            }

            @Override
            public void onUploadFailed(StickerPack localPack) {
                StickerPackManager.this.uploadingPacks.remove(localPack.getIdentifier());
                for(PackListener.PackUploadListener listener : StickerPackManager.this.uploadListeners) {
                    if(listener.accepts(localPack)) {
                        listener.onUploadFailed(localPack);
                    }
                }
                // Failure events fire only for Private uploads, giving
                // Base_Pack_Upload_Private_Failed; the same rule holds in onError and
                // onPermissionDenied.
                if(!TextUtils.equals("Public", type)) {
                    EventReporter.ParamBuilder b = EventReporter.newBuilder()
                            .put("flag", "upload_failed")
                            .put("msg", "upload failed");
                    Analytics.logEvent("Base_Pack_Upload_" + type + "_Failed", b.build());
                }
            }

            @Override
            public void onProgress(StickerPack localPack, long bytesWritten, long totalSize) {
                // Unlike the download path, only the identifier is logged, not the byte counts.
                Logger.info("CloudManager", "onProcess " + localPack.getIdentifier());
                Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while(iterator.hasNext()) {
                    PackListener.PackUploadListener listener = (PackListener.PackUploadListener)iterator.next();
                    if(listener.accepts(localPack)) {
                        listener.onProgress(localPack, bytesWritten, totalSize);
                    }
                }

            }

            @Override
            public void onError(StickerPack localPack, Throwable e) {
                // The pack is removed first, as in every terminal upload callback, so listeners
                // may retry from inside onError.
                StickerPackManager.this.uploadingPacks.remove(localPack.getIdentifier());
                Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while(iterator.hasNext()) {
                    PackListener.PackUploadListener listener = (PackListener.PackUploadListener)iterator.next();
                    if(listener.accepts(localPack)) {
                        listener.onError(localPack, e);
                    }
                }

                if(!TextUtils.equals("Public", type)) {
                    EventReporter.ParamBuilder b = EventReporter.newBuilder()
                            .put("flag", "failed")
                            .put("msg", e.getMessage());
                    Analytics.logEvent("Base_Pack_Upload_" + type + "_Failed", b.build());
                }
            }

            @Override
            public void onPermissionDenied(StickerPack localPack) {
                StickerPackManager.this.uploadingPacks.remove(localPack.getIdentifier());
                Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while(iterator.hasNext()) {
                    PackListener.PackUploadListener listener = (PackListener.PackUploadListener)iterator.next();
                    if(listener.accepts(localPack)) {
                        listener.onPermissionDenied(localPack);
                    }
                }

                if(!TextUtils.equals("Public", type)) {
                    EventReporter.ParamBuilder b = EventReporter.newBuilder()
                            .put("flag", "permission_failed")
                            .put("msg", "permission failed");
                    Analytics.logEvent("Base_Pack_Upload_" + type + "_Failed", b.build());
                }
            }

            @Override
            public void onStart(StickerPack localPack) {
                // The start event fires only for Public uploads and is named
                // Base_Pack_Upload_Public, with a type parameter.
                if(!TextUtils.equals("Private", type)) {
                    Analytics.logEvent("Base_Pack_Upload_" + type, EventReporter.newBuilder().put("type", type).build());
                }
                // Recorded before listeners run, so the duplicate guard in uploadPack already
                // covers calls made from a listener's onStart.
                StickerPackManager.this.uploadingPacks.put(localPack.getIdentifier(), localPack);
                Iterator iterator = StickerPackManager.this.uploadListeners.iterator();
                while(iterator.hasNext()) {
                    PackListener.PackUploadListener listener = (PackListener.PackUploadListener)iterator.next();
                    if(listener.accepts(localPack)) {
                        listener.onStart(localPack);
                    }
                }
            }
        });
    }
}
