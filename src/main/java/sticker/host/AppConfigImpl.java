package sticker.host;

import app.sticker.DebugUtils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.config.ConfigLoader;

import com.calrolin.usercenter.Group;
import com.bratelio.sticker.billing.BillingConfig;
import com.bratelio.sticker.moudle.flash.FlashActivity;

import java.util.Map;

import app.config2.StickerConfig;

import sticker.base.StickerAssets;

import app.fenmenix.NotificationHelper;

import app.sticker3.StickerPrefs;

/**
 * Mix of fixed constants and live lookups; the lookups hit ConfigLoader or StickerPrefs on every
 * call.
 */
public class AppConfigImpl implements StickerConfig {

    @NonNull
    @Override
    public String getApplicationId() {
        return "com.wastickerkit.keyboard";
    }

    @Nullable
    @Override
    public String getReleaseId() {
        return "1630343674";
    }

    @Override
    public void initNotifications(@NonNull Context context) {
        NotificationHelper.initialize(context);
    }

    @Override
    public boolean isSessionStarted() {
        // Reads FlashActivity's shared flag at call time, so the answer follows the current
        // session.
        return FlashActivity.sessionStarted.get();
    }

    @Nullable
    @Override
    public String getAbTestGroup() {
        return ConfigLoader.getInstance().getAbTestGroup();
    }

    @Override
    public void runMigration() {
    }

    @NonNull
    @Override
    public String[] getEmptyStickerFiles() {
        return StickerAssets.EMPTY_STICKER_FILES;
    }

    @NonNull
    @Override
    public String[] getAnimEmptyStickerFiles() {
        return StickerAssets.ANIM_EMPTY_STICKER_FILES;
    }

    @NonNull
    @Override
    public String getDeviceId() {
        return ConfigLoader.getInstance().getDeviceId();
    }

    @NonNull
    @Override
    public String getPackIdExtraKey() {
        // Extra keys are read back by name; renaming one orphans values already stored under the
        // old key.
        return "sticker_pack_id";
    }

    @Override
    public int getAnimMaxSize() {
        return 400011;
    }

    @Override
    public int getStaticMaxSize() {
        return 900;
    }

    @NonNull
    @Override
    public String[] getProSkus() {
        return BillingConfig.KEYS_PRO;
    }

    @Override
    public int getAdStyle() {
        return 901;
    }

    @Override
    public boolean isLogEnabled() {
        // Logging stays off here whatever isDebug() reports.
        return false;
    }

    @NonNull
    @Override
    public String getPackNameExtraKey() {
        return "sticker_pack_name";
    }

    @Override
    public void markOpened() {
        StickerPrefs.markOpened();
    }

    @NonNull
    @Override
    public String getAppVersionName() {
        return ConfigLoader.getInstance().getAppVersionName();
    }

    @Override
    public int getDownloadNotifyId() {
        // Download and upload ids differ so that each gets its own notification; Android replaces
        // a notification when its id is reused.
        return 200003;
    }

    @Override
    public int getUploadNotifyId() {
        return 200002;
    }

    @Override
    public boolean isTestDevice() {
        return DebugUtils.isTestDevice();
    }

    @Override
    public boolean isDefaultStyleEnabled() {
        return StickerAssets.DEFAULT_STYLE.isEnabled();
    }

    @Override
    public int getAnimWidth() {
        return 1100;
    }

    @Override
    public int getMaxStickerSize() {
        return 500000;
    }

    @Nullable
    @Override
    public String getConfigResultKey() {
        return "config_has_result";
    }

    /**
     * Shares StickerPrefs.isFirstOpen() with isFirstOpen(), so the two always agree.
     */
    @Override
    public boolean shouldShowGuide() {
        return StickerPrefs.isFirstOpen();
    }

    @NonNull
    @Override
    public String getPackAuthorityExtraKey() {
        return "sticker_pack_authority";
    }

    @Nullable
    @Override
    public String getContentProviderAuthority() {
        // The authority is the application id plus a suffix, and it must match the provider's
        // authority as declared in the manifest; change both together.
        return "com.wastickerkit.keyboard.stickercontentprovider";
    }

    @Override
    public boolean isAdEnabled() {
        return ConfigLoader.getInstance().isAdEnabled();
    }

    @Override
    public long getUploadPackTimeout() {
        // Timeouts are read from the current HttpApisConf on each call rather than fixed here.
        return ConfigLoader.getInstance().getHttpApisConf().getUploadPackTimeout();
    }

    @NonNull
    @Override
    public String[] getStickerFiles() {
        return StickerAssets.STICKER_FILES;
    }

    @NonNull
    @Override
    public String[] getTags() {
        return StickerAssets.TAGS;
    }

    @NonNull
    @Override
    public String getCountryCode() {
        return ConfigLoader.getInstance().getCountryCode();
    }

    @Override
    public boolean isDebugMode() {
        return ConfigLoader.getInstance().isDebugMode();
    }

    @NonNull
    @Override
    public int getVersionCode() {
        return 15100040;
    }

    @NonNull
    @Override
    public String getLanguage() {
        return ConfigLoader.getInstance().getLanguage();
    }

    @Nullable
    @Override
    public String getStyleConfig() {
        return ConfigLoader.getInstance().getStyleConfig();
    }

    @Nullable
    @Override
    public String getAdConfig() {
        return ConfigLoader.getInstance().getAdConfig();
    }

    @Override
    public void showPolicyUpdateDialog(FragmentActivity activity, FragmentManager fragmentManager, String tag) {
    }

    @Nullable
    @Override
    public String getChannel() {
        return ConfigLoader.getInstance().getChannel();
    }

    @Override
    public boolean isVip() {
        return ConfigLoader.getInstance().isVip();
    }

    @Override
    public boolean isFirstOpen() {
        return StickerPrefs.isFirstOpen();
    }

    @Override
    public boolean isNewUser() {
        return ConfigLoader.getInstance().isNewUser();
    }

    @NonNull
    @Override
    public String getUserAgent() {
        return ConfigLoader.getInstance().getUserAgent();
    }

    @Override
    public boolean isDebug() {
        return DebugUtils.isDebug();
    }

    @Override
    public long getUploadStickerTimeout() {
        return ConfigLoader.getInstance().getHttpApisConf().getUploadStickerTimeout();
    }

    @Nullable
    @Override
    public String getUploadUrlTemplate() {
        return "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/packs%%2F%s%%2Fupload%%2Ftmp_%s%%2F%s?alt=media&token=YOUR_STORAGE_TOKEN";
    }

    @Override
    public long getSessionTimeout() {
        return ConfigLoader.getInstance().getSessionTimeout();
    }

    @Override
    public long getInstallTime() {
        return ConfigLoader.getInstance().getInstallTime();
    }

    @NonNull
    @Override
    public String getSearchConfig() {
        return ConfigLoader.getInstance().getSearchConfig();
    }

    @NonNull
    @Override
    public Group getUserGroup() {
        return ConfigLoader.getInstance().getUserGroup();
    }

    @Override
    public long getServerTime() {
        return ConfigLoader.getInstance().getServerTime();
    }

    @NonNull
    @Override
    public Map<String, String> getExtraHeaders() {
        return ConfigLoader.getInstance().getExtraHeaders();
    }

    @Override
    public long getLastLaunchTime() {
        return ConfigLoader.getInstance().getLastLaunchTime();
    }

    @NonNull
    @Override
    public String getGifKey() {
        return ConfigLoader.getInstance().getGifKey();
    }

    @Override
    public int getLaunchCount() {
        // Same launch counter that ConfigProviderImpl.getLaunchCount returns.
        return StickerPrefs.getLaunchCount();
    }
}
