/*
 * Holds the data behind a sticker pack detail screen: a local pack and an online pack, either of
 * which may be null, and answers every display, permission and transfer question from them, with
 * the local pack winning for shared fields. Data usually comes in through loadPack or
 * loadLocalPack and the optional Listener is told via onUpdate once loadPack has run. Upload and
 * download events arrive from the shared manager through two inner listeners, filtered to this
 * pack and fanned out to registered TransferCallbacks. registerListeners must be called before
 * transfers are expected to be reported, and onRelease undoes it. uploadAndShare blocks its
 * calling thread until the upload reports back or the wait ends.
 */
package pack.detail;

import app.api.OnlinePackApi;
import app.helpers.LocalStickerHelper;
import app.helpers.PackHelper;
import app.sticker.ArrayUtils;
import app.sticker.CollectionUtils;
import app.sticker.DateUtils;
import text.StringUtils;
import app.sticker.ThreadUtils;
import app.sticker.UriUtils;
import app.sticker3.PackListener;
import app.sticker3.StickerManagerProvider;
import app.sticker3.UgcPackHelper;

import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cache.CacheKeyBuilder;
import androidx.collection.ArraySet;
import com.calrolin.common.utils.DpUtils;
import com.calrolin.usercenter.UserCenter;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.OnlineUserInfo;
import com.bratelio.sticker.pojo.PojoUtils;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;

import data.local.LocalPackRepository;
import db.AppContext;
import db.PackState;
import logging.Logger;
import sticker.base.StickerAssets;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Most getters read the pack and onlinePack fields live, so their answers change as soon as
 * loadPack, loadLocalPack or a download success replaces those fields.
 */
public class PackDetailModel implements PackDetail {
    private static final String TAG = "PackDetailMdl";
    private StickerPack pack;
    private OnlineStickerPack onlinePack;
    private Listener listener;
    private String source;
    /**
     * Callback sets are synchronized because manager events and callers may touch them from
     * different threads; events are dispatched over a copy (see copySet).
     */
    private final Set<PackListener.TransferCallback> uploadCallbacks = Collections.synchronizedSet(new ArraySet<>());
    private final Set<PackListener.TransferCallback> downloadCallbacks = Collections.synchronizedSet(new ArraySet<>());
    /**
     * Only applyWhitelist writes this, and only when the fetched list contains an entry whose
     * identifier matches the local pack.
     */
    private boolean whitelisted;
    /**
     * Volatile so that other threads polling isSharing see the flag that uploadAndShare sets
     * before it blocks and clears after.
     */
    private volatile boolean sharing;
    /**
     * Together with the editor or maker style flag, lets getSimpleStickers show the add tile even
     * for packs that LocalPackRepository does not list.
     */
    protected boolean addAllowed = false;

    /**
     * Receives upload events from the manager and forwards them to every upload callback, each
     * failure kind passing its own error code (3, 4 or 1) to onError.
     */
    private PackListener.PackUploadStub uploadListener = new PackListener.PackUploadStub() {
        @Override
        public void onUploadFailed(StickerPack ugcStickerPack) {
            Logger.log(TAG, "onUploadFailed: ");
            // Iterating a snapshot lets a callback add or remove callbacks, as uploadAndShare's
            // inner callback is removed afterwards, without disturbing this loop.
            for (PackListener.TransferCallback callback : copySet(uploadCallbacks)) {
                callback.onError(3, "upload failed");
            }
        }

        @Override
        public void onUploadSuccess(StickerPack localPack, OnlineStickerPack onlinePack) {
            Logger.log(TAG, "onUploadSucc: " + onlinePack.toString());
            // Stores the uploaded online pack, so after success the online-derived getters
            // (counts, short id, tags, rating) start returning real values.
            PackDetailModel.this.onlinePack = onlinePack;
            for (PackListener.TransferCallback callback : copySet(uploadCallbacks)) {
                callback.onSuccess();
            }
        }

        @Override
        public void onStart(StickerPack ugcStickerPack) {
            Logger.log(TAG, "onStart: ");
            for (PackListener.TransferCallback callback : copySet(uploadCallbacks)) {
                callback.onStart();
            }
        }

        @Override
        public void onError(StickerPack ugcStickerPack, Throwable throwable) {
            Logger.log(TAG, "onFailed: ");
            for (PackListener.TransferCallback callback : copySet(uploadCallbacks)) {
                callback.onError(4, throwable.getMessage());
            }
        }

        @Override
        public void onProgress(StickerPack ugcStickerPack, long current, long max) {
            Logger.log(TAG, "onProcess: ");
            for (PackListener.TransferCallback callback : copySet(uploadCallbacks)) {
                callback.onProgress(current, max);
            }
        }

        @Override
        public void onPermissionDenied(StickerPack ugcStickerPack) {
            Logger.log(TAG, "onRequestPermissionFailed: ");
            for (PackListener.TransferCallback callback : copySet(uploadCallbacks)) {
                callback.onError(1, "permission deny");
            }
        }

        @Override
        public boolean accepts(StickerPack ugcStickerPack) {
            // The manager only routes events for the pack this model currently holds locally; if
            // pack is null, events are filtered to whatever PojoUtils treats as equal to null.
            return PojoUtils.isEquals(pack, ugcStickerPack);
        }
    };
    /**
     * Download events pass two filters: accepts compares against the held onlinePack, and each
     * handler also checks the identifier via isSamePack.
     */
    private final PackListener.PackDownloadListener downloadListener = new PackListener.PackDownloadListener<OnlineStickerPack>() {
        @Override
        public void onDownloadSuccess(OnlineStickerPack onlinePack, StickerPack localPack) {
            // getId() prefers the local pack's identifier, so this matches on the local id once a
            // local pack exists.
            if (!isSamePack(onlinePack)) return;
            Logger.log(TAG, "onSuccess: ");
            // On success the downloaded local pack replaces the field, so later getters read local
            // data first.
            pack = localPack;
            for (PackListener.TransferCallback callback : copySet(downloadCallbacks)) {
                callback.onSuccess();
            }
        }

        @Override
        public void onFailed(OnlineStickerPack onlinePack) {
            if (!isSamePack(onlinePack)) return;
            Logger.log(TAG, "onDownloadFailed: ");
            for (PackListener.TransferCallback callback : copySet(downloadCallbacks)) {
                callback.onError(0, null);
            }
        }

        @Override
        public void onError(OnlineStickerPack onlinePack, Throwable throwable) {
            if (!isSamePack(onlinePack)) return;
            Logger.log(TAG, "onFailed: ");
            for (PackListener.TransferCallback callback : copySet(downloadCallbacks)) {
                callback.onError(0, null);
            }
        }

        @Override
        public void onProgress(OnlineStickerPack onlinePack, long current, long max) {
            if (!isSamePack(onlinePack)) return;
            Logger.log(TAG, "onProcess: ");
            for (PackListener.TransferCallback callback : copySet(downloadCallbacks)) {
                callback.onProgress(current, max);
            }
        }

        @Override
        public void onPermissionDenied(OnlineStickerPack onlinePack) {
            if (!isSamePack(onlinePack)) return;
            Logger.log(TAG, "onRequestPermissionFailed: ");
            for (PackListener.TransferCallback callback : copySet(downloadCallbacks)) {
                callback.onError(0, null);
            }
        }

        @Override
        public void onStart(OnlineStickerPack onlinePack) {
            if (!isSamePack(onlinePack)) return;
            Logger.log(TAG, "onStart: ");
            for (PackListener.TransferCallback callback : copySet(downloadCallbacks)) {
                callback.onStart();
            }
        }

        @Override
        public boolean accepts(OnlineStickerPack ugcStickerPack) {
            return PojoUtils.isEquals(onlinePack, ugcStickerPack);
        }
    };

    @Override
    public void setAddAllowed(boolean addAllowed) {
        this.addAllowed = addAllowed;
    }

    @Override
    public int getShareCount() {
        // Each count is a long on the online pack and is narrowed to int; with no online pack the
        // count is 0.
        return onlinePack == null ? 0 : (int) onlinePack.getsCount();
    }

    @Override
    public int getLikeCount() {
        return onlinePack == null ? 0 : (int) onlinePack.getlCount();
    }

    @Override
    public int getDownloadCount() {
        return onlinePack == null ? 0 : (int) onlinePack.getdCount();
    }

    @Override
    public String getTotalSizeText() {
        // Local size wins over online size; with neither pack present the text is empty.
        return pack != null
                ? Formatter.formatShortFileSize(AppContext.getContext(), pack.getTotalSize())
                : onlinePack != null
                ? Formatter.formatShortFileSize(AppContext.getContext(), onlinePack.getTotalSize())
                : "";
    }

    @Override
    public String getTimeText() {
        return onlinePack == null ? "" : DateUtils.formatTimeAgo(onlinePack.getTimestamp());
    }

    @Override
    public Rating getRating() {
        return onlinePack != null ? onlinePack.getRating() : null;
    }

    @Override
    public String getPublisherId() {
        // Falls back to the current user's id when there is no online author, so a purely local
        // pack counts as the current user's.
        return onlinePack != null && onlinePack.getAuthorInfo() != null ? onlinePack.getAuthorInfo().getId() : UserCenter.getInstance().getCurrentUser().getId();
    }

    @Override
    public List<SimpleSticker> getSimpleStickers() {
        List<SimpleSticker> result = new ArrayList<>();
        if (pack != null) {
            // The add tile appears only for a local pack, only when the editor or maker is
            // enabled, and only if the pack is known to LocalPackRepository or adding was allowed
            // explicitly. Example: an editable local pack with 3 stickers yields 4 entries, the
            // add tile first.
            if ((StickerAssets.DEFAULT_STYLE.isEditorEnabled() || StickerAssets.DEFAULT_STYLE.isMakerEnabled())
                    && (LocalPackRepository.getAllPackIds().contains(pack.getIdentifier()) || addAllowed)) {
                // Builds a res-scheme Uri whose path is the drawable resource id, with a null
                // sticker id marking it as not a real sticker.
                Uri addIcon = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.add_icon)).build();
                result.add(new SimpleSticker(null, addIcon, false, false));
            }
            for (Sticker sticker : pack.getStickers()) {
                Uri uri = PackRepository.getStickerUri(pack.getIdentifier(), sticker.getImageFileName());
                result.add(new SimpleSticker(null,uri, false, false));
            }
        } else if (onlinePack != null) {
            for (OnlineStickerPack.Sticker sticker : onlinePack.getStickers()) {
                Uri uri = UriUtils.parseUri(sticker.getOriginal());
                result.add(new SimpleSticker(sticker.getId(), uri, false, false));
            }
        }
        // Matches are gathered first and removed after the loop, because removing from result
        // while iterating it would throw ConcurrentModificationException.
        List<SimpleSticker> removeSticker = new ArrayList<>();
        for (SimpleSticker simpleSticker : result) {
            // Drops entries whose text form contains "brand_preset" or whose Uri contains
            // "empty_sticker"; the add tile survives unless its Uri or text happens to match.
            if (StringUtils.contains(simpleSticker.toString(), "brand_preset")) {
                removeSticker.add(simpleSticker);
            } else {
                if (simpleSticker.getUri().toString().contains("empty_sticker")){
                    removeSticker.add(simpleSticker);
                }
            }
        }
        // removeAll relies on SimpleSticker equality, so any entry equal to a collected one is
        // removed too.
        result.removeAll(removeSticker);
        Logger.log(TAG, "getSimpleStickers: " + result.toString());
        return result;
    }

    @Override
    public Uri getTrayImageUri() {
        if (pack != null) {
            // A local tray image resolves through the repository's sticker Uri; an online one is
            // parsed from its stored string.
            return PackRepository.getStickerUri(pack.getIdentifier(), pack.getTrayImageFile());
        } else if (onlinePack != null) {
            return UriUtils.parseUri(onlinePack.getTrayImageFile());
        }
        return null;
    }

    @Override
    public String getName() {
        return pack != null ? pack.getName() : onlinePack != null ? onlinePack.getName() : "";
    }

    @Override
    public String getPublisherName() {
        if (pack != null) {
            return pack.getPublisher();
        }
        if (onlinePack != null && onlinePack.getAuthorInfo() != null) {
            return onlinePack.getAuthorInfo().getName();
        }
        // As with getPublisherId, a missing author falls back to the current user's name.
        return UserCenter.getInstance().getCurrentUser().getName();
    }

    @Override
    public String getId() {
        return pack != null ? pack.getIdentifier() : onlinePack != null ? onlinePack.getIdentifier() : "";
    }

    @Override
    public String getShortId() {
        return onlinePack != null ? onlinePack.getShortId() : "";
    }

    @Override
    public String[] getTags() {
        return onlinePack != null && !CollectionUtils.isEmpty(onlinePack.getTags()) ? ArrayUtils.toArray(onlinePack.getTags(), String.class) : new String[0];
    }

    @Override
    public boolean isInstalled() {
        // Uses only the local pack, so a model holding just an online pack asks the repository
        // about a null pack.
        return PackRepository.isInstalled(AppContext.getContext(), pack);
    }

    @Override
    public boolean isInCollection() {
        return UgcPackHelper.isPackInType(getId(), 2);
    }

    @Override
    public StickerPack getPack() {
        return pack;
    }

    @Override
    public OnlineStickerPack getOnlinePackField() {
        return onlinePack;
    }

    @Override
    public OnlineStickerPack getOnlinePack() {
        // Fetches lazily by id and caches the result in the field; if the fetch returns null, the
        // next call fetches again.
        return onlinePack != null ? onlinePack : (onlinePack = OnlinePackApi.fetchPackInfo(getId(), 5000L));
    }

    @Override
    public boolean isOwnPack() {
        PackState state = UgcPackHelper.getPackState(getId());
        // Returns false unless state flag a is set; otherwise the pack is the user's own only if
        // the publisher id equals the signed-in user id.
        if (!(Boolean) state.a) return false;
        String publisherId = getPublisherId();
        return StringUtils.isEqual(publisherId, UserCenter.getInstance().getUserId());
    }

    @Override
    public boolean isEditorSource() {
        return StringUtils.isEqual(source, "editor");
    }

    @Override
    public boolean isSharing() {
        return sharing;
    }

    @Override
    public void loadLocalPack() {
        // getId() falls back to the online pack's id, so this can load the local copy of an online
        // pack; with neither pack it is empty and nothing happens.
        if (StringUtils.isEmpty(getId())) return;
        pack = PackRepository.findPack(AppContext.getContext(), getId());
        // The lookup overwrites pack even when it returns null, clearing any earlier local pack.
        if (pack == null) return;
        {
            // The publisher and avatar shown come from the online user info, replacing whatever
            // the stored pack held.
            final OnlineUserInfo userInfo = UgcPackHelper.getOnlineUserInfo(pack.getIdentifier());
            pack.setPublisher(userInfo.getName());
            pack.setAvatar(userInfo.getAvatar());
        }
    }

    @Override
    public void refreshWhitelist(PackListener.TransferCallback callback) {
        // The callback's onComplete fires on every path: at once when there is no local pack,
        // otherwise from applyWhitelist after the async fetch.
        if (pack == null) {
            if (callback != null) callback.onComplete();
            return;
        }
        PackHelper.fetchWhitelistAsync(list -> {
            applyWhitelist(callback, list);
        }, pack);
    }

    @Override
    public void addUploadCallback(PackListener.TransferCallback callback) {
        uploadCallbacks.add(callback);
    }

    @Override
    public void addDownloadCallback(PackListener.TransferCallback callback) {
        downloadCallbacks.add(callback);
    }

    @Override
    public void registerListeners() {
        // Both inner listeners must be added before notifyPendingProgress, so that progress of
        // transfers already running reaches this model's callbacks.
        StickerManagerProvider.getInstance().getManager().addListener(this.uploadListener);
        StickerManagerProvider.getInstance().getManager().addListener(this.downloadListener);
        StickerManagerProvider.getInstance().getManager().notifyPendingProgress();
    }

    @Override
    public void openPackPage(@NonNull FragmentActivity activity) {
        if (onlinePack == null) return;
        // Tags the download request with the current source before handing the online pack to the
        // manager.
        onlinePack.getExtras().putExtra("source", source);
        StickerManagerProvider.getInstance().getManager().downloadPack(activity, onlinePack);
    }

    @Override
    public void addToWhatsApp(@NonNull FragmentActivity activity) {
        if (pack == null) return;
        // Reports start to upload callbacks at once, before knowing which upload path will run.
        uploadListener.onStart(pack);
        // A private upload pack is first switched to searchable on the server; only if that yields
        // no online pack does a full upload run.
        if (UgcPackHelper.isPrivateUploadPack(pack.getIdentifier())) {
            app.sticker.ThreadUtils.runAsync(new app.sticker.ThreadUtils.ExecutableTask() {
                OnlineStickerPack onlinePack;

                @Override
                public void execute() throws Exception {
                    onlinePack = OnlinePackApi.changeAllowSearch(pack.getIdentifier(), true);
                }

                @Override
                public void callback(Exception e) {
                    // If execute threw, onlinePack was never assigned and stays null, so a failed
                    // switch also falls back to uploadPack.
                    if (onlinePack == null) {
                        StickerManagerProvider.getInstance().getManager().uploadPack(activity, pack, false, false, "PackDetail");
                    } else {
                        uploadListener.onUploadSuccess(pack, onlinePack);
                    }
                }
            });
        } else {
            StickerManagerProvider.getInstance().getManager().uploadPack(activity, pack, false, false, "PackDetail");
        }
    }

    @Override
    public boolean isUgcPack() {
        // A local pack counts as user-made only with the "ugc_" id prefix; with only an online
        // pack it always counts, and with neither it does not.
        return pack != null ? StringUtils.startsWith(pack.getIdentifier(), "ugc_") : onlinePack != null;
    }

    @Override
    public boolean isEditBlocked() {
        // An online pack is blocked when its state is not 300 and the current user is not its
        // author or it has no author; a pack in state 300 goes on to the local checks.
        if (onlinePack != null && onlinePack.getState() != 300 && (onlinePack.getAuthorInfo() == null || !StringUtils.isEqual(UserCenter.getInstance().getCurrentUser().getId(), onlinePack.getAuthorInfo().getId()))) {
            return true;
        }
        if (pack != null) {
            PackState state = UgcPackHelper.getPackState(pack.getIdentifier());
            // If flags a and c are both clear, editing is blocked only when flag b is set and the
            // current user id equals the pack's publisher field; otherwise it is blocked. With no
            // local pack it is blocked too.
            if (!(Boolean) state.a && !(Boolean) state.c) {
                return (Boolean) state.b && TextUtils.equals(UserCenter.getInstance().getCurrentUser().getId(), pack.getPublisher());
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean isDeleteBlocked() {
        if (onlinePack != null && onlinePack.getState() != 300 && (onlinePack.getAuthorInfo() == null || !StringUtils.isEqual(UserCenter.getInstance().getCurrentUser().getId(), onlinePack.getAuthorInfo().getId()))) {
            return true;
        }
        if (pack != null) {
            PackState state = UgcPackHelper.getPackState(pack.getIdentifier());
            // Since && binds tighter than ||, this blocks when a is set, or when b is set and the
            // user id equals the publisher; otherwise deletion is allowed.
            return (Boolean) state.a || (Boolean) state.b && TextUtils.equals(UserCenter.getInstance().getCurrentUser().getId(), pack.getPublisher());
        }
        return true;
    }

    @Override
    public void setSource(String source) {
        Logger.log(TAG, "setSource: " + source);
        this.source = source;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public boolean isFromPush() {
        // Any source beginning with "push" counts, e.g. "push_daily"; a null source does not.
        return StringUtils.startsWith(source, "push");
    }

    @Override
    public boolean isWhitelisted() {
        return whitelisted;
    }

    @Override
    public boolean isHidden() {
        PackState state = UgcPackHelper.getPackState(getId());
        return (Boolean) state.b;
    }

    @Override
    public void uploadAndShare(FragmentActivity activity, PackListener.TransferCallback callback) {
        if (pack == null) return;

        // A one-count gate: whichever of onSuccess or onError runs first opens it and releases the
        // waiting thread.
        final ThreadUtils.CountDownGate gate = ThreadUtils.newCountDownGate(1);
        sharing = true;
        // Wraps the caller's callback, which must be non-null, so the outcome is forwarded before
        // the gate opens.
        PackListener.TransferCallback innerCallback = new PackListener.TransferCallbackAdapter() {
            @Override
            public void onSuccess() {
                Logger.log(TAG, "upload private pack SUCCESS");
                callback.onSuccess();
                gate.countDown();
            }

            @Override
            public void onError(int code, String type) {
                Logger.log(TAG, "upload private pack FAILED");
                callback.onError(code, type);
                gate.countDown();
            }
        };
        // Registered before the upload starts so that no success or failure event is missed.
        uploadCallbacks.add(innerCallback);
        // The upload is triggered from the async task's callback, passing true where addToWhatsApp
        // passes false, with "Share" as the origin.
        app.sticker.ThreadUtils.runAsync(new app.sticker.ThreadUtils.ResultCallback() {
            @Override
            public void callback(Exception e) {
                StickerManagerProvider.getInstance().getManager().uploadPack(activity, pack, true, false, "Share");
            }
        });
        // Blocks until the upload reports back or the wait times out.
        gate.await(20000L);
        // Reached on success, error or timeout alike; removing the inner callback stops a late
        // result from reaching the caller after the wait ends.
        sharing = false;
        uploadCallbacks.remove(innerCallback);
    }

    @Override
    public void loadPack(String packId) {
        // The pack object is looked up by id in AppContext; if it is neither an online nor a local
        // pack, both fields keep their old values.
        Object obj = AppContext.getObject(packId);
        if (obj instanceof OnlineStickerPack) {
            onlinePack = (OnlineStickerPack) obj;
            // For an online pack, the local copy, if any, is looked up by the same identifier, and
            // pack becomes null when none exists.
            pack = PackRepository.findPack(AppContext.getContext(), onlinePack.getIdentifier());
        } else if (obj instanceof StickerPack) {
            pack = (StickerPack) obj;
            // With the maker or editor enabled, stickers whose file name contains "empty" are
            // removed from the pack's own list in place, so the held object itself changes.
            if (StickerAssets.DEFAULT_STYLE.isMakerEnabled() || StickerAssets.DEFAULT_STYLE.isEditorEnabled()) {
                Iterator<Sticker> iterator = pack.getStickers().iterator();
                while (iterator.hasNext()) {
                    if (StringUtils.contains(iterator.next().getImageFileName(), "empty")) {
                        iterator.remove();
                    }
                }
            }
            // Packs marked as coming from "wa", in any letter case, are re-exported into local
            // storage; the default is "local".
            final String packFrom = pack.getExtras().getExtra("from", "local");
            if (StringUtils.equalsIgnoreCase(packFrom, "wa")) {
                exportToWhatsApp(pack);
            }
        }
        // Like loadLocalPack, the publisher name comes from the online user info, but the avatar
        // is left alone.
        if (pack != null) {
            final OnlineUserInfo userInfo = UgcPackHelper.getOnlineUserInfo(pack.getIdentifier());
            pack.setPublisher(userInfo.getName());
        }
        // Asks the manager for pending progress again so transfers of the newly loaded pack reach
        // the callbacks, then tells the listener.
        StickerManagerProvider.getInstance().getManager().notifyPendingProgress();
        if (listener != null) listener.onUpdate();
    }

    private void exportToWhatsApp(StickerPack pack) {
        // Checked before the loop edits the pack, to choose between updating the existing entry
        // and adding a new one.
        boolean journeyPack = PackRepository.findPack(AppContext.getContext(), pack.getIdentifier()) != null;

        for (Sticker sticker: pack.getStickers()) {
            String imgPath = sticker.getExtras().getStringExtra("src_path");
            // Stickers without a source path are skipped and keep their file name and size.
            if (StringUtils.isEmpty(imgPath)) continue;
            String md5 = DpUtils.getFileMd5(new File(imgPath));
            // The file name is keyed by the source file's MD5, so identical images map to the same
            // cached sticker.
            String fileName0 = "sticker_wa_" + md5 + ".webp";

            LocalStickerHelper.cacheLocalSticker(imgPath, md5, false);

            sticker.setImageFileName(fileName0);
            sticker.setSize(CacheKeyBuilder.forPath(imgPath).getSize());
            // Sizes add onto whatever total the pack already had; e.g. a total of 0 with stickers
            // of 10 and 20 ends at 30.
            pack.setTotalSize(pack.getTotalSize() + sticker.getSize());
            // Only the first converted sticker becomes the tray icon, and only if the pack had
            // none.
            if (StringUtils.isEmpty(pack.getTrayImageFile())) {
                final String trayIcon = LocalStickerHelper.convertStickerToPng(fileName0);
                pack.setTrayImageFile(trayIcon);
            }
        }
        if (journeyPack) {
            PackRepository.updatePack(AppContext.getContext(), pack);
        } else {
            PackRepository.addPack(AppContext.getContext(), pack);
        }
    }

    private void applyWhitelist(PackListener.TransferCallback callback, List<StickerPack> list) {
        // Refreshes from the list only; an empty or null result leaves the whitelisted flag
        // unchanged.
        if (CollectionUtils.isEmpty(list)) {
            if (callback != null) callback.onComplete();
            return;
        }
        for (StickerPack oPack: list) {
            // Copies the flag from the matching entry; with duplicate ids, the last match wins.
            if (StringUtils.isEqual(oPack.getIdentifier(), pack.getIdentifier())) {
                pack.setIsWhitelisted(oPack.isWhitelisted());
                whitelisted = pack.isWhitelisted();
            }
        }
        if (callback != null) callback.onComplete();
    }

    private boolean isSamePack(OnlineStickerPack pack) {
        // Compares identifiers rather than objects, so a different instance of the same pack still
        // matches.
        if (pack == null) return false;
        final String packId = pack.getIdentifier();
        return StringUtils.isEqual(packId, getId());
    }

    private Set<PackListener.TransferCallback> copySet(Set<PackListener.TransferCallback> src) {
        // A plain HashSet copy is what the dispatch loops iterate, leaving the shared set free to
        // change during callbacks.
        return new HashSet<>(src);
    }

    @Override
    public void onRelease() {
        // Clears callbacks before detaching the listeners; once both are done, no later manager
        // event reaches anything held here.
        uploadCallbacks.clear();
        downloadCallbacks.clear();
        StickerManagerProvider.getInstance().getManager().removeListener(uploadListener);
        StickerManagerProvider.getInstance().getManager().removeListener(downloadListener);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Notified at the end of loadPack, after the pack fields and publisher have been set.
     */
    public interface Listener {
        void onUpdate();
    }
}
