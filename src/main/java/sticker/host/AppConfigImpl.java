package sticker.host;

import app.sticker.DebugUtils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.config.ConfigLoader;

import com.calrolin.usercenter.Group;
import com.bratelio.sticker.moudle.flash.FlashActivity;

import java.util.Map;

import app.config2.StickerConfig;

import sticker.base.StickerAssets;

import app.fenmenix.NotificationHelper;

import app.sticker3.StickerPrefs;

import storage.KeyValueStore;

/**
 * Mix of fixed constants and live lookups; the lookups hit ConfigLoader, DebugUtils or StickerPrefs
 * on every call.
 */
public class AppConfigImpl implements StickerConfig {

    /**
     * Sends the WhatsApp session push of this app.
     */
    @Override
    public void init(@NonNull Context context) {
        NotificationHelper.sendNotification(context);
    }

    /**
     * Whether WhatsApp accepts animated packs here.
     */
    @Override
    public boolean isVisible() {
        return ConfigLoader.getInstance().isAnimSupported();
    }

    /**
     * Audit mode: default publisher and bundled HD stickers, content language from remote config.
     */
    @Override
    public boolean isLoaded() {
        return ConfigLoader.getInstance().isAudit();
    }

    @Override
    public boolean isShown() {
        // Reads FlashActivity's shared flag at call time, so the answer follows the current
        // session.
        return FlashActivity.sessionStarted.get();
    }

    /**
     * Debug overrides (such as the super group id) apply.
     */
    @Override
    public boolean isSelected() {
        return DebugUtils.isDebugModeOn();
    }

    /**
     * Lists are answered from the bundled defaults, with no request.
     */
    @Override
    public boolean isReady() {
        return DebugUtils.isDefaultDataMode();
    }

    /**
     * WhatsApp's validation errors are shown in a dialog.
     */
    @Override
    public boolean isCanceled() {
        return DebugUtils.isDebugMode();
    }

    /**
     * DIY spread is on.
     */
    @Override
    public boolean isExpired() {
        return DebugUtils.isDiyForce();
    }

    @Override
    public boolean isPremium() {
        return StickerPrefs.isFirstDay();
    }

    @Override
    public boolean isFirstIn() {
        return StickerPrefs.isFirstIn();
    }

    @Override
    public boolean isNameLoginEnabled() {
        return ConfigLoader.getInstance().isTesterLogin();
    }

    @Override
    public boolean isIpPackFilterEnabled() {
        return ConfigLoader.getInstance().isAudit();
    }

    /**
     * Sent as "day".
     */
    @Override
    public int getVersion() {
        return StickerPrefs.getActiveDays();
    }

    /**
     * Bus code posted 10 s after the config fetch started.
     */
    @Override
    public int getCount() {
        return 200003;
    }

    /**
     * Bus code of a pack install result ("Ok", "Cancel" or "Failed").
     */
    @Override
    public int getIndex() {
        return 500000;
    }

    /**
     * Bus code of a sticker upload result.
     */
    @Override
    public int getStatus() {
        return 400011;
    }

    /**
     * New-user protection state of the WhatsApp session push: 1 protects, onChanged sets it.
     */
    @Override
    public int getPriority() {
        return KeyValueStore.getInstance().getInt("wa_push_protected_state", 1);
    }

    /**
     * Bus code of a user sync request made by UserCenter.
     */
    @Override
    public int getLimit() {
        return 200002;
    }

    /**
     * iOS App Store id.
     */
    @NonNull
    @Override
    public String getId() {
        return "1630343674";
    }

    /**
     * Sent as "bucket".
     */
    @Override
    public String getName() {
        return ConfigLoader.getInstance().getApiBucket();
    }

    @Nullable
    @Override
    public String getDescription() {
        // The authority is the application id plus a suffix, and it must match the provider's
        // authority as declared in the manifest; change both together.
        return "com.wastickerkit.keyboard.stickercontentprovider";
    }

    /**
     * Group link used when the user has no group.
     */
    @Override
    public String getIconUrl() {
        Group group = ConfigLoader.getInstance().getGroup();
        return group != null ? group.getWaLink() : null;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return "sticker_pack_name";
    }

    /**
     * Share link used when none is given.
     */
    @Override
    public String getCategory() {
        return ConfigLoader.getInstance().getShareLink();
    }

    @Override
    public String getUrl() {
        return ConfigLoader.getInstance().getSdSpread();
    }

    @NonNull
    @Override
    public String getHost() {
        return "sticker_pack_authority";
    }

    @Override
    public String getLink() {
        return ConfigLoader.getInstance().getSdSpreadDiy();
    }

    /**
     * JSON array of the package names that take part in the WhatsApp session push.
     */
    @Override
    public String getAuthToken() {
        return ConfigLoader.getInstance().getWaSessionPushApps();
    }

    @Nullable
    @Override
    public String getTrayImageUrlFormat() {
        return "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/packs%%2F%s%%2Fupload%%2Ftmp_%s%%2F%s?alt=media&token=YOUR_STORAGE_TOKEN";
    }

    /**
     * Store key set once the remote config has been fetched.
     */
    @Nullable
    @Override
    public String getNickname() {
        return "config_has_result";
    }

    /**
     * iOS id for the dynamic links.
     */
    @Override
    public String getAvatar() {
        return ConfigLoader.getInstance().getShareIosId();
    }

    @NonNull
    @Override
    public String getMessage() {
        // Extra keys are read back by name; renaming one orphans values already stored under the
        // old key.
        return "sticker_pack_id";
    }

    /**
     * User pro types.
     */
    @NonNull
    @Override
    public String[] getTags() {
        return StickerAssets.TAGS;
    }

    @NonNull
    @Override
    public String[] getKeywords() {
        return StickerAssets.STICKER_FILES;
    }

    @NonNull
    @Override
    public String[] getLanguages() {
        return StickerAssets.EMPTY_STICKER_FILES;
    }

    @NonNull
    @Override
    public String[] getImages() {
        return StickerAssets.ANIM_EMPTY_STICKER_FILES;
    }

    /**
     * Bus code of a jump out to another app.
     */
    @Override
    public int getType() {
        return 901;
    }

    /**
     * Bus code of the media permission request.
     */
    @Override
    public int getPosition() {
        return 900;
    }

    /**
     * Content language.
     */
    @Override
    public long getSize() {
        return ConfigLoader.getInstance().getContentLang2();
    }

    @Override
    public long getContentLang() {
        return getSize();
    }

    /**
     * Sent as "client_ver".
     */
    @Override
    public long getCreateTime() {
        return 15100040L;
    }

    /**
     * Pack upload timeout in ms. Timeouts are read from the current HttpApisConf on each call
     * rather than fixed here.
     */
    @Override
    public long getUpdateTime() {
        return ConfigLoader.getInstance().getHttpApisConf().getUploadPackTimeout();
    }

    /**
     * First install time.
     */
    @Override
    public long getCacheTime() {
        return ConfigLoader.getInstance().getFirstInstallTime();
    }

    /**
     * Hours a new user is spared the WhatsApp session push.
     */
    @Override
    public long getStartTime() {
        return ConfigLoader.getInstance().getUserLifetimeDimension();
    }

    /**
     * Content language from the remote config alone.
     */
    @Override
    public long getExpireTime() {
        return ConfigLoader.getInstance().getContentLangOrDefault();
    }

    /**
     * Sticker upload timeout in ms.
     */
    @Override
    public long getTimestamp() {
        return ConfigLoader.getInstance().getHttpApisConf().getUploadStickerTimeout();
    }

    /**
     * Minutes between two WhatsApp session pushes.
     */
    @Override
    public long getDuration() {
        return ConfigLoader.getInstance().getWaSessionPushAppsInterval();
    }

    /**
     * Bus code posted when the config fetch finished.
     */
    @Override
    public int getColor() {
        return 200001;
    }

    @NonNull
    @Override
    public Group getGroup() {
        return ConfigLoader.getInstance().getGroup();
    }

    /**
     * Package names to look for, each with the name reported for it.
     */
    @NonNull
    @Override
    public Map<String, String> getExtras() {
        return ConfigLoader.getInstance().getPkgInstallDetect();
    }

    @Override
    public void showDialog(FragmentActivity activity, FragmentManager fragmentManager, String tag) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onChanged(int state) {
        KeyValueStore.getInstance().put("wa_push_protected_state", state);
    }
}
