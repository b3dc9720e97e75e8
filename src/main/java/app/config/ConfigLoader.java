/*
 * Wraps Firebase Remote Config in a lazily created singleton and turns its raw values into typed
 * settings for the rest of the app. Creating the instance registers built-in defaults. Once that
 * step completes, a fetch-and-activate runs on ThreadUtils' executor; when it finishes, it records
 * a result flag, posts a bus event and logs how long it took. Each getter reads one key through
 * ConfigValues, often parses it as JSON, and mostly falls back to a hard-coded value when the key
 * is empty or anything throws. Some getters short-circuit in debug mode, and a few mix remote
 * values with local storage, user profile data or the device locale.
 */
package app.config;

import app.sticker.DebugUtils;
import text.StringUtils;
import app.sticker.ErrorReporter;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.calrolin.common.data.JsonModelParser;
import com.calrolin.common.utils.DpUtils;
import com.calrolin.common.utils.RandomUtils;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.Group;
import com.calrolin.usercenter.UserCenter;
import com.squareup.moshi.Moshi;
import com.bratelio.sticker.data.config.HttpApisConf;
import com.bratelio.sticker.data.config.FenmeNixConfig;
import com.bratelio.sticker.data.config.FenmeNixConfigJsonAdapter;
import com.bratelio.sticker.data.config.StickerOperationStyleConfig;
import com.bratelio.sticker.data.config.StickerOperationStyleConfigJsonAdapter;
import com.bratelio.sticker.moudle.flash.FlashNotiRequestConfig;
import com.bratelio.sticker.moudle.flash.FlashNotiRequestConfigJsonAdapter;
import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.pojo.PlConfig;
import com.bratelio.sticker.pojo.SlConfig;
import com.bratelio.sticker.pojo.TopBanner;

import app.ad.ScoreVector;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.helpers.WhatsAppHelper;
import app.helpers.BrandNames;

import org.json.JSONArray;
import org.json.JSONObject;

import za.ConfigFetchTask;
import logging.Logger;

import app.sticker3.StickerPrefs;

import sticker.base.StickerAssets;

import settings.ConfigValues;

import events.EventBus;
import events.EventMessage;

import analytics.Analytics;
import app.analytics.EventParams;

import app.analytics.EventReporter;

import db.AppContext;

import storage.KeyValueStore;

import placement.AdPlacementUtils;

/**
 * No values are cached here. Every getter reads remoteConfig at call time, so values that a later
 * fetch activates show up on the next call.
 */
public class ConfigLoader {

    /**
     * Assigned in initRemoteConfig. If getting the Firebase instance throws there, the field stays
     * null.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Construction starts defaults registration, which then chains the first fetch. The first
     * getInstance call therefore also starts that background work.
     */
    private ConfigLoader() {
        if (remoteConfig == null) {
            initRemoteConfig();
        }
    }

    /**
     * Marked volatile so a thread that reads the reference outside the lock sees a fully
     * constructed object.
     */
    private static volatile ConfigLoader instance = null;

    /**
     * Double-checked locking. The unlocked check is the fast path once the instance exists. The
     * second check inside the lock stops two threads that both passed the first check from each
     * building an instance and each starting a fetch.
     */
    public static ConfigLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ConfigLoader.class) {
            if (instance != null) {
                return instance;
            }
            instance = new ConfigLoader();
        }
        return instance;
    }

    /**
     * Runs only after defaults are registered, because onInitComplete calls it. Any exception is
     * swallowed, so a failure here skips the fetch and the completion event without telling the
     * caller.
     */
    private void fetchRemoteConfig() {
        try {
            // The timer starts before the fetch is requested, so the elapsed time reported in
            // onFetchComplete covers the whole round trip.
            final ConfigFetchTask task = new ConfigFetchTask();
            task.start();
            Analytics.trackEvent("RemoteConfig_Sync_Start", 86400000);
            // A minimum fetch interval of 3600 seconds lets Firebase serve its cached values to
            // fetches made within an hour of the last one.
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
            remoteConfig.setConfigSettingsAsync(settings);
            // Posted unconditionally with a delay of 10000, whether or not the fetch has finished
            // by then, so listeners get this event even when the fetch hangs.
            EventBus.getInstance().postDelayed(new EventMessage(200003, String.valueOf(false)), 10000);
            // The listener fires on both success and failure, and runs on ThreadUtils' executor
            // rather than on the Firebase callback thread.
            this.remoteConfig.fetchAndActivate().addOnCompleteListener(ThreadUtils.getExecutor(), task1 -> onFetchComplete(task, task1));
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles success and failure alike. Only the analytics event name and its timing differ
     * between the two outcomes.
     */
    private void onFetchComplete(ConfigFetchTask task, Task task1) {
        Logger.debug("ConfigLoader", "Fetch Succeeded => " + task1.isSuccessful());
        // Set even when the fetch failed, so this flag means "a fetch attempt completed", not
        // "fresh values are active".
        KeyValueStore.getInstance().put("config_has_result", true);
        EventBus.getInstance().post(new EventMessage(200001, String.valueOf(false)));
        // The elapsed nanos are divided by 1,000,000 before bucketing; for example, 2,500,000,000
        // ns becomes 2500. The resolved content language is attached, which calls getContentLang2
        // and may read the user profile.
        Analytics.trackEvent("RemoteConfig_Sync_" + (task1.isSuccessful() ? "Succ" : "Failed"),
                EventParams.of("time", EventReporter.bucketDurationShort(task.getElapsedNanos() / 1000000))
                        .addParam("ContentLang", String.valueOf(getContentLang2()))
                , 86400000);
    }

    /**
     * Defaults go in first. Until a fetch activates, reads return these defaults instead of empty
     * values.
     */
    private void initRemoteConfig() {
        Logger.debug("ConfigLoader", "init");
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // The fetch is chained to the completion of setDefaultsAsync, so it starts only after
            // the defaults step has finished, whether that step succeeded or failed.
            remoteConfig.setDefaultsAsync(ConfigDefaults.getDefaults())
                    .addOnCompleteListener(ThreadUtils.getExecutor(), task -> onInitComplete(task));
        } catch (Exception e) {
            // When initialisation throws, it is logged and reported, and no fetch is scheduled for
            // this instance.
            Logger.error("ConfigLoader", "ConfigLoader.init(): ", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * The defaults task's result is ignored; the fetch runs either way.
     */
    private void onInitComplete(Task task) {
        fetchRemoteConfig();
    }

    /**
     * Returns 5000 only when the read throws. A key that is set but holds a non-numeric value
     * follows whatever ConfigValues.getLong does with it.
     */
    public long getFlashTime() {
        try {
            return ConfigValues.getLong(remoteConfig, "flash_time");
        } catch (Exception e) {
            return 5000L;
        }
    }

    /**
     * In either debug mode, builds the config from an inline JSON template and then overrides its
     * host with the debug host. Outside debug mode, it returns a freshly constructed HttpApisConf
     * with that class's own defaults.
     */
    public HttpApisConf getHttpApisConf() {
        if (DebugUtils.isDebugMode() || DebugUtils.isDebugModeOn()) {
            HttpApisConf conf = JsonModelParser.createModel("{\"host\":\"https://api.service.example\",\"version\":\"v1\",\"audit\":1,\"timeout\":20000,\"retry\":2}", HttpApisConf.class);
            conf.setHost(DebugUtils.getSuperApiHost());
            return conf;
        }
        return new HttpApisConf();
    }

    /**
     * Reads the "installed" field of the shared the_little_boy JSON, which isSelfEnabled, getRate
     * and getVersion also parse. An empty key, invalid JSON or a missing field all give true.
     */
    public boolean isInstalled() {
        try {
            String json = ConfigValues.getString(remoteConfig, "the_little_boy");
            if (TextUtils.isEmpty(json)) {
                return true;
            }
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optBoolean("installed", true);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Same JSON as isInstalled, but for the "self" field. An empty key, invalid JSON or a missing
     * field all give true.
     */
    public boolean isSelfEnabled() {
        try {
            String json = ConfigValues.getString(remoteConfig, "the_little_boy");
            if (TextUtils.isEmpty(json)) {
                return true;
            }
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optBoolean("self", true);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * A locally stored status of exactly 1 enables local push regardless of remote config. Any
     * other stored value defers to feature_switch.local_push, which defaults to false.
     */
    public boolean isLocalPushEnabled() {
        if (KeyValueStore.getInstance().getInt("super_man:push_default_enable_status") == 1) {
            return true;
        }

        try {
            String json = ConfigValues.getString(remoteConfig, "feature_switch");
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optBoolean("local_push", false);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isOpenCollectionInPdStickerItem() {
        try {
            return ConfigValues.getLong(remoteConfig, "key_is_open_collection_in_pd") == 1;
        } catch (Exception e) {
            Logger.debug("ConfigLoader", "getIsOpenCollectionInPdStickerItem: " + e);
        }
        return false;
    }

    public boolean isOpenPackCollection() {
        try {
            return ConfigValues.getLong(remoteConfig, "key_is_open_pack_collection") == 1;
        } catch (Exception e) {
            Logger.debug("ConfigLoader", "getIsOpenPackCollection: " + e);
        }
        return false;
    }

    /**
     * Builds a weight map from the "android" object of sticker_style_family. For example,
     * {"android":{"a":2,"b":0}} sums to 2 and returns {a=2, b=0}, while {"android":{"a":0}} sums
     * to 0 and returns the single-entry map of this app's package with weight 1. Negative weights
     * count toward the total, so {"a":3,"b":-3} also falls back.
     */
    public Map<String, Integer> getAndroidStyleFamily() {
        try {
            String json = ConfigValues.getString(remoteConfig, "sticker_style_family");
            if (TextUtils.isEmpty(json)) {
                return Collections.singletonMap(AppContext.get().getPackageName(), 1);
            }
            Map<String, Integer> families = new HashMap<>();
            // optJSONObject returns null when "android" is absent. The keys() call then throws and
            // the catch returns the package fallback.
            JSONObject jsonObject = new JSONObject(json).optJSONObject("android");
            Iterator<String> keys = jsonObject.keys();
            int total = 0;
            while (keys.hasNext()) {
                String key = keys.next();
                // A value that is not a number is read as weight 0 instead of failing the whole
                // map.
                int v = jsonObject.optInt(key, 0);
                total += v;
                families.put(key, v);
            }
            // The fallback maps are immutable singletons, while a successful parse returns a
            // mutable HashMap.
            if (total < 1) {
                return Collections.singletonMap(AppContext.get().getPackageName(), 1);
            }
            return families;
        } catch (Exception ignored) {
        }
        return Collections.singletonMap(AppContext.get().getPackageName(), 1);
    }

    /**
     * Requires sp_ui_config to parse and to contain show_related. getInt throws when the field is
     * missing, so an absent field, an empty key or invalid JSON all give false, and any non-zero
     * number gives true.
     */
    public boolean isShowRelated() {
        try {
            String json = ConfigValues.getString(remoteConfig, "sp_ui_config");
            JSONObject js = new JSONObject(json);
            return 0 != js.getInt("show_related");
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * The sticker preview's related list, which carries the preview's ads, follows show_related.
     */
    public boolean isAdsEnabled() {
        return isShowRelated();
    }

    /**
     * The raw sp_ui_config JSON; empty when unset.
     */
    public String getPreviewConfig() {
        try {
            return ConfigValues.getString(remoteConfig, "sp_ui_config");
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Parses the "ios" object of sticker_style_family with the same weight rules as
     * getAndroidStyleFamily. An empty key returns this app's package name. A total below 1, a
     * missing "ios" object or a parse failure returns the IOS_APP_ID key.
     */
    public Map<String, Integer> getIosStyleFamily() {
        try {
            String json = ConfigValues.getString(remoteConfig, "sticker_style_family");
            if (TextUtils.isEmpty(json)) {
                return Collections.singletonMap(AppContext.get().getPackageName(), 1);
            }
            Map<String, Integer> families = new HashMap<>();
            JSONObject jsonObject = new JSONObject(json).optJSONObject("ios");
            Iterator<String> keys = jsonObject.keys();
            int total = 0;
            while (keys.hasNext()) {
                String key = keys.next();
                int v = jsonObject.optInt(key, 0);
                total += v;
                families.put(key, v);
            }
            if (total < 1) {
                return Collections.singletonMap("IOS_APP_ID", 1);
            }
            return families;
        } catch (Exception ignored) {
        }
        return Collections.singletonMap("IOS_APP_ID", 1);
    }

    /**
     * Reads the "rate" field from the_little_boy as a double and narrows it to float. An empty
     * key, invalid JSON or a missing field gives 1.0.
     */
    public float getRate() {
        try {
            String json = ConfigValues.getString(remoteConfig, "the_little_boy");
            if (TextUtils.isEmpty(json)) {
                return 1.0f;
            }
            JSONObject jsonObject = new JSONObject(json);
            return (float) jsonObject.optDouble("rate", 1.0d);
        } catch (Exception ignored) {
        }
        return 1.0f;
    }

    /**
     * The checks short-circuit in order: debug flag, then the helper's animation check, then
     * support_anim. If the helper or the remote read throws, only the debug flag decides.
     */
    public boolean isAnimSupported() {
        try {
            return DebugUtils.isAnimSupported() || WhatsAppHelper.isAnimationSupported(true) || ConfigValues.getBoolean(remoteConfig, "support_anim");
        } catch (Exception ignore) {
        }
        return DebugUtils.isAnimSupported();
    }

    /**
     * Returns 0 when the_little_boy is empty, invalid or has no "version" field.
     */
    public int getVersion() {
        try {
            String cfg = ConfigValues.getString(remoteConfig, "the_little_boy");
            if (TextUtils.isEmpty(cfg)) {
                return 0;
            }
            return new JSONObject(cfg).optInt("version", 0);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Debug mode always allows tester login. Otherwise feature_switch.tester_login decides, and it
     * defaults to true when the key is empty, invalid or lacks the field.
     */
    public boolean isTesterLogin() {
        if (DebugUtils.isDebugModeOn()) {
            return true;
        }

        try {
            String ifSwitch = ConfigValues.getString(remoteConfig, "feature_switch");
            if (TextUtils.isEmpty(ifSwitch)) {
                return true;
            }
            JSONObject jObj = new JSONObject(ifSwitch);
            return jObj.optBoolean("tester_login", true);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Returns 0 only when the read throws.
     */
    public long getMakeFlow() {
        try {
            return ConfigValues.getLong(remoteConfig, "key_make_flow");
        } catch (Exception e) {
            Logger.debug("ConfigLoader", "getMakeFlow: " + e);
        }
        return 0L;
    }

    /**
     * The SDK check comes first, so on API levels above 29 this returns false even in debug mode.
     * Below that, debug mode returns true; otherwise feature_switch.wa_pack decides, defaulting to
     * false.
     */
    public boolean isWaPackEnabled() {
        if (Build.VERSION.SDK_INT > 29) {
            return false;
        }
        if (DebugUtils.isDebugModeOn()) {
            return true;
        }

        try {
            String ifSwitch = ConfigValues.getString(remoteConfig,"feature_switch");
            if (TextUtils.isEmpty(ifSwitch)) {
                return false;
            }
            JSONObject jObj = new JSONObject(ifSwitch);
            return jObj.optBoolean("wa_pack", false);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same order as isWaPackEnabled: SDK level above 29, then debug mode, then
     * feature_switch.wa_sticker, which defaults to false.
     */
    public boolean isWaStickerEnabled() {
        if (Build.VERSION.SDK_INT > 29) {
            return false;
        }
        if (DebugUtils.isDebugModeOn()) {
            return true;
        }

        try {
            String ifSwitch = ConfigValues.getString(remoteConfig,"feature_switch");
            if (TextUtils.isEmpty(ifSwitch)) {
                return false;
            }
            JSONObject jObj = new JSONObject(ifSwitch);
            return jObj.optBoolean("wa_sticker", false);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * getString throws when the "facebook" field is missing, and the catch logs a warning. A
     * missing, empty or unparsable value all yield the same built-in handle.
     */
    public String getFacebookContact() {
        try {
            String contact = ConfigValues.getString(remoteConfig, "office_contact");
            JSONObject js = new JSONObject(contact);
            String fb = js.getString("facebook");
            return TextUtils.isEmpty(fb) ? "sample_page" : fb;
        } catch (Exception e) {
            Logger.warn("ConfigLoader", e);
        }
        return "sample_page";
    }

    /**
     * Returns a pair of (join, cancel) intervals. An empty key is replaced by an inline JSON
     * default with the same numbers as the hard-coded fallback. When the JSON lacks the "interval"
     * object, both fallbacks are returned together.
     */
    public Pair<Long, Long> getJoinToastInterval() {
        try {
            String toast = ConfigValues.getString(remoteConfig, "join_toast");
            if (TextUtils.isEmpty(toast)) {
                toast = "{\"interval\":{\"join\":604800000,\"cancel\":86400000},\"cancelable\":true}";
            }
            JSONObject js = new JSONObject(toast);
            JSONObject interval = js.optJSONObject("interval");
            if (interval == null) {
                return new Pair<>(604800000L, 86400000L);
            }

            long joinInterval = interval.optLong("join");
            long cancelInterval = interval.optLong("cancel");

            // Each field falls back on its own. For example, {"interval":{"join":0,"cancel":5000}}
            // gives (604800000, 5000), because optLong reads a missing or zero field as 0.
            joinInterval = joinInterval > 0 ? joinInterval : 604800000L;
            cancelInterval = cancelInterval > 0 ? cancelInterval : 86400000L;
            return new Pair<>(joinInterval, cancelInterval);
        } catch (Exception ignored) {
        }
        return new Pair<>(604800000L, 86400000L);
    }

    /**
     * Same pattern as getFacebookContact, for the "instagram" field of office_contact.
     */
    public String getInstagramContact() {
        try {
            String contact = ConfigValues.getString(remoteConfig, "office_contact");
            JSONObject js = new JSONObject(contact);
            String insta = js.getString("instagram");
            return TextUtils.isEmpty(insta) ? "sample_account" : insta;
        } catch (Exception e) {
            Logger.warn("ConfigLoader", e);
        }
        return "sample_account";
    }

    /**
     * The remote count is a lower-bounded minimum, not a free choice. A value of 2 gives 3, and 5
     * gives 5. A failed read also gives 3.
     */
    public int getPdColumnCount() {
        try {
            int columns = (int) ConfigValues.getLong(remoteConfig, "pd_column_count");
            return Math.max(columns, 3);
        } catch (Exception ignore) {
        }
        return 3;
    }

    /**
     * Copies every top-level key of pkg_install_detect into a map of strings. A single entry that
     * getString rejects makes the catch discard the whole map, and an empty map comes back.
     */
    public Map<String, String> getPkgInstallDetect() {
        try {
            String pkgs = ConfigValues.getString(remoteConfig, "pkg_install_detect");
            if (TextUtils.isEmpty(pkgs)) {
                return Collections.emptyMap();
            }

            final JSONObject json = new JSONObject(pkgs);
            Iterator<String> keyIterator = json.keys();
            Map<String, String> map = new HashMap<>();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                map.put(key, json.getString(key));
            }

            return map;
        } catch (Throwable t) {
        }
        return Collections.emptyMap();
    }

    /**
     * There is no try block here, so anything thrown by the host list or the random pick reaches
     * the caller. The index comes from RandomUtils.nextInt over 0 and the list size.
     */
    public String pickRandomHost() {
        List<String> hosts = ConfigDefaults.getHosts(remoteConfig);
        int index = RandomUtils.nextInt(0, hosts.size());
        return hosts.get(index);
    }

    /**
     * -1 is the "no limit configured" value. It is used for an empty key, invalid JSON or a
     * missing count field.
     */
    public long getRobotLimit() {
        try {
            String info = ConfigValues.getString(remoteConfig, "robot_limit");
            if (TextUtils.isEmpty(info)) {
                return -1;
            }
            JSONObject jsonObject = new JSONObject(info);
            return jsonObject.optLong("count", -1);
        } catch (Exception ignored) {}
        return -1;
    }

    /**
     * Parses the sd_spread_diy string. Its empty-string fallback is not valid JSON, so a missing
     * key also lands in the catch and gives false.
     */
    public boolean isListFlagEnabled() {
        try {
            String base = getSdSpreadDiy();
            JSONObject jsonObject = new JSONObject(base);
            return jsonObject.optBoolean("list_flag", false);
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Starts from built-in routes and overlays the "first" or "common" section of app_entrance.
     * For example, with isFirst true and {"first":{"main":"pack"}}, source "main" gives "pack" and
     * source "sticker" keeps "daily_top". A source that is in neither the built-in routes nor the
     * remote section returns defaultTab.
     */
    public String getEntranceTarget(boolean isFirst, String source, String defaultTab) {
        final Map<String, String> defaultConf = new HashMap<>();
        defaultConf.put("main", "sticker");
        defaultConf.put("sticker", "daily_top");
        defaultConf.put("pack", "daily_top");
        try {
            String ecfg = ConfigValues.getString(remoteConfig, "app_entrance");
            JSONObject js = new JSONObject(ecfg);
            js = js.optJSONObject(isFirst ? "first" : "common");
            // A missing section makes optJSONObject return null, so keys() throws and the built-in
            // routes are used unchanged.
            Iterator<String> iterator = js.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // A remote key with a non-string value becomes its string form, and a
                // present-but-empty string overwrites the built-in route with "".
                String tab = js.optString(key, "");
                defaultConf.put(key, tab);
            }
        } catch (Exception ignored) {}

        return defaultConf.containsKey(source) ? defaultConf.get(source) : defaultTab;
    }

    /**
     * requireNonNull turns a null adapter result into an exception, so an empty key, a JSON null
     * or a parse failure all return the (0, 0) style.
     */
    public StickerOperationStyleConfig getStickerOperationStyle() {
        try {
            String data = ConfigValues.getString(remoteConfig, "sticker_operation_style");
            if (!StringUtils.isEmpty(data)) {
                Moshi moshi = new Moshi.Builder().build();
                StickerOperationStyleConfigJsonAdapter adapter = new StickerOperationStyleConfigJsonAdapter(moshi);
                return Objects.requireNonNull(adapter.fromJson(data));
            }
        } catch (Throwable ignored) {
        }
        return new StickerOperationStyleConfig(0, 0);
    }

    /**
     * Falls back to this app's own package name when the key is empty or the read fails.
     */
    public String getAndroidPackage() {
        try {
            String android = ConfigValues.getString(remoteConfig, "android_package");
            return TextUtils.isEmpty(android) ? AppContext.get().getPackageName() : android;
        } catch (Exception ignored) {
        }
        return AppContext.get().getPackageName();
    }

    /**
     * Returns null when parsing throws; the error is logged. Callers must handle null, as
     * getRedClickAction and getRedTotalSize do through their catch blocks.
     */
    public PlConfig getPlUiConfig() {
        try {
            String json = ConfigValues.getString(remoteConfig, "pl_ui_config");
            return JsonModelParser.createModel(json, PlConfig.class);
        } catch (Exception e) {
            Logger.error("ConfigLoader", "config error ", e);
        }
        return null;
    }

    /**
     * A null or failed pl_ui_config makes the call throw inside the try, which gives 0.
     */
    public int getRedClickAction() {
        try {
            return getPlUiConfig().getRed_click_action();
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Same null handling as getRedClickAction; 0 when the config is unavailable.
     */
    public int getRedTotalSize() {
        try {
            return getPlUiConfig().getRed_total_size();
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Debug mode returns a fixed config of (20, 5000). Otherwise the result can be null, when
     * recall_config is empty, when the adapter returns null, or when parsing throws.
     */
    public FenmeNixConfig getFenmeNixConfig() {
        try {
            if (DebugUtils.isDebugMode()) {
                return new FenmeNixConfig(20, 5000L);
            }

            String config = ConfigValues.getString(remoteConfig, "recall_config");
            if (!StringUtils.isEmpty(config)) {
                Moshi moshi = new Moshi.Builder().build();
                FenmeNixConfigJsonAdapter adapter = new FenmeNixConfigJsonAdapter(moshi);
                return adapter.fromJson(config);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * The built-in thresholds are used only when an exception is thrown. A value that Gson parses
     * without error is returned as Gson produced it.
     */
    public ScoreVector getAdLtvThreshold() {
        try {
            String value = ConfigValues.getString(remoteConfig, "ad_ltv_threshold");
            return new Gson().fromJson(value, ScoreVector.class);
        } catch (Exception e) {
            return new Gson().fromJson("{\"top50Threshold\":0.1,\"top40Threshold\":0.2,\"top30Threshold\":0.5,\"top20Threshold\":0.6,\"top10Threshold\":0.8}", ScoreVector.class);
        }
    }

    /**
     * An empty ad_pos_conf and a failed read both return the same built-in placement JSON.
     * Otherwise the raw remote string is returned without validation.
     */
    public String getAdPosConf() {
        try {
            String ad_pos_conf = ConfigValues.getString(remoteConfig, "ad_pos_conf");
            if (TextUtils.isEmpty(ad_pos_conf))
                return "{\"fn1\":[{\"id\":\"A:O:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"mi1\":[],\"pdb1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":10000}],\"sdb1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":10000}],\"pl1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"pl2\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"sl1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"sl2\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"sl3\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"spb1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"qdlg\":[],\"pci1\":[{\"id\":\"A:I:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"pdd1\":[{\"id\":\"A:N:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"sdd1\":[{\"id\":\"A:N:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"srb1\":[{\"id\":\"A:B_MB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}]}";
            return ad_pos_conf;
        } catch (Exception ignored) {
        }
        return "{\"fn1\":[{\"id\":\"A:O:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"mi1\":[],\"pdb1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":10000}],\"sdb1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":10000}],\"pl1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"pl2\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"sl1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"sl2\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"sl3\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"spb1\":[{\"id\":\"A:B_SB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"qdlg\":[],\"pci1\":[{\"id\":\"A:I:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"pdd1\":[{\"id\":\"A:N:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"sdd1\":[{\"id\":\"A:N:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}],\"srb1\":[{\"id\":\"A:B_MB:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"preload\":true,\"timeout\":20000}]}";
    }

    /**
     * In debug mode the bucket comes from the debug region setting instead of remote config. The
     * fixed name is returned only when the read throws.
     */
    public String getApiBucket() {
        try {
            return DebugUtils.isDebugModeOn() ? DebugUtils.getTextStickerRegion() : ConfigValues.getString(remoteConfig, "api_bucket");
        }catch (Exception ignore){}
        return "API_BUCKET_NAME";
    }

    /**
     * The default delay is 3000 jittered by RandomUtils.nextInt(-1000, 1000). It is computed up
     * front so every fallback path shares it.
     */
    public long getSimulateStickerTime() {
        long delay = 3000L + RandomUtils.nextInt(-1000, 1000);
        try {
            String stime = ConfigValues.getString(remoteConfig, "feature_switch");
            if (TextUtils.isEmpty(stime)) {
                return delay;
            }
            JSONObject json = new JSONObject(stime);
            // Requires feature_switch to contain simulate.sticker with both offset and time. Any
            // missing part throws, and the jittered default is used.
            JSONObject sticker = json.getJSONObject("simulate").getJSONObject("sticker");
            long offset = sticker.getLong("offset");
            // For example, time 4000 and offset 500 give 4000 plus RandomUtils.nextLong(-500,
            // 500). A result of 0 or below falls back to the default delay.
            long time = sticker.getLong("time") + RandomUtils.nextLong(-offset, offset);
            if (time > 0) {
                return time;
            }
        } catch (Exception ignored) {
        }
        return delay;
    }

    /**
     * Returns the first entry of sl_ui_config whose key matches. The result is null for an empty
     * key, when nothing matches, or when parsing fails; parse failures are logged.
     */
    public SlConfig getSlConfig(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        try {
            String slUiConfig = ConfigValues.getString(remoteConfig, "sl_ui_config");
            List<SlConfig> configs = JsonModelParser.createModels(slUiConfig, SlConfig.class);
            for (SlConfig config : configs) {
                if (StringUtils.equals(key, config.getKey())) {
                    return config;
                }
            }
        } catch (Exception e) {
            Logger.error("ConfigLoader", "config error: ", e);
        }
        return null;
    }

    /**
     * Keeps the order of the app_family JSON array, and turns non-string elements into their
     * string form via optString. An empty key or a parse failure returns a list holding only this
     * app's package.
     */
    public List<String> getAppFamily() {
        try {
            String json = ConfigValues.getString(remoteConfig, "app_family");
            if (TextUtils.isEmpty(json)) {
                return Collections.singletonList(AppContext.get().getPackageName());
            }
            JSONArray jsonArray = new JSONArray(json);
            List<String> list = new LinkedList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
            }
            return list;
        } catch (Exception ignored) {
        }
        return Collections.singletonList(AppContext.get().getPackageName());
    }

    /**
     * Returns 3000 when banner_conf is empty, invalid, or has no auto_scroll_interval field.
     */
    public long getAutoScrollInterval() {
        try {
            String base = ConfigValues.getString(remoteConfig, "banner_conf");
            if (TextUtils.isEmpty(base)) {
                return 3000L;
            }
            JSONObject jsonObject = new JSONObject(base);
            return jsonObject.optLong("auto_scroll_interval", 3000L);
        } catch (Exception ignored) {}
        return 3000L;
    }

    /**
     * Returns whatever JsonModelParser builds from sticker_tab_tags. The empty list is used only
     * when that call throws.
     */
    public List<TabTag> getStickerTabTags() {
        try {
            String tags = ConfigValues.getString(remoteConfig, "sticker_tab_tags");
            return JsonModelParser.createModels(tags, TabTag.class);
        } catch (Exception ignored) {}
        return Collections.emptyList();
    }

    /**
     * ret is declared outside the try, so a bad element stops the loop but keeps the banners
     * already parsed. If element 2 is not an object, elements 0 and 1 are still returned.
     */
    public List<TopBanner> getBanners() {
        final List<TopBanner> ret = new ArrayList<>();
        try {
            String base = ConfigValues.getString(remoteConfig, "banner_conf");
            if (TextUtils.isEmpty(base)) {
                return ret;
            }
            JSONObject jsonObject = new JSONObject(base);
            JSONArray array = jsonObject.getJSONArray("banners");
            for (int i = 0; i < array.length(); i++) {
                // Every banner field is read with opt accessors, so a missing field becomes an
                // empty string, or 0 passed to BannerType.from, instead of skipping the banner.
                JSONObject obj = array.getJSONObject(i);
                final TopBanner banner = new TopBanner();
                banner.bannerType = TopBanner.BannerType.from(obj.optInt("banner_type"));
                banner.mediaType = TopBanner.MediaType.from(obj.optString("media_type"));
                banner.mediaUrl = obj.optString("media_url");
                banner.videoCoverUrl = obj.optString("video_cover_url");
                banner.clickUrl = obj.optString("click_url");
                banner.pkgName = obj.optString("pkg_name");
                banner.title = obj.optString("title");
                banner.actionText = obj.optString("action_text");
                ret.add(banner);
            }
        } catch (Exception ignored) {}
        return ret;
    }

    /**
     * brand_type indexes BrandNames.NAMES directly. A negative or too-large index throws inside
     * the try and falls back to entry 0.
     */
    public String getBrandName() {
        try {
            int index = (int) ConfigValues.getLong(remoteConfig, "brand_type");
            return BrandNames.NAMES[index];
        } catch (Exception ignored) {
        }
        return BrandNames.NAMES[0];
    }

    /**
     * Normalizes an empty value to "" and catches Throwable, so the result is never null on either
     * path.
     */
    public String getCmp() {
        try {
            String cmp = ConfigValues.getString(remoteConfig, "cmp");
            return TextUtils.isEmpty(cmp) ? "" : cmp;
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * In debug mode this returns the debug version code in place of the install time. Otherwise it
     * asks DpUtils for the app's install time.
     */
    public long getFirstInstallTime() {
        if (DebugUtils.isDebugModeOn()) {
            return DebugUtils.getSuperVersionCode();
        }
        return DpUtils.getInstallTime(AppContext.get());
    }

    /**
     * Returns 0 only when the read throws.
     */
    public long getPdCollectionStyle() {
        try {
            return ConfigValues.getLong(remoteConfig, "key_pd_collection_style");
        } catch (Exception e) {
            Logger.debug("ConfigLoader", "getIsOpenCollectionInPdStickerItem: " + e);
        }
        return 0;
    }

    /**
     * The default is 2 when the default sticker style asset is enabled and 1 otherwise. That
     * default applies to an empty key, invalid JSON or a missing wa_load_flag field.
     */
    public int getWaLoadFlag() {
        int def = StickerAssets.DEFAULT_STYLE.isEnabled() ? 2 : 1;
        try {
            String ifSwitch = ConfigValues.getString(remoteConfig, "feature_switch");
            if (TextUtils.isEmpty(ifSwitch)) {
                return def;
            }
            JSONObject jObj = new JSONObject(ifSwitch);
            return jObj.optInt("wa_load_flag", def);
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * 0 serves as the "not set" value: getContentLang2 compares the remote value with it, and
     * getLongConfig returns it on failure.
     */
    public int getDefaultInt() {
        return 0;
    }

    /**
     * Resolves the content language by priority. A local override wins, then the user's fixed
     * language if positive, then the user's content language if positive, then the remote
     * content_lang combined with the device locale.
     */
    public long getContentLang2() {
        String lang = null;
        String country = null;
        try {
            Long lc = ConfigValues.getLocalOverride("content_lang");
            if (lc != null) {
                return lc;
            }
            long userLang = UserCenter.getInstance().getCurrentUser().getFixLang();
            if (userLang > 0) {
                return userLang;
            }
            long lang2 = UserCenter.getInstance().getCurrentUser().getContentLang();
            if (lang2 > 0) {
                return lang2;
            }
            // The locale is captured before the remote read, so the final fallback still has it
            // when the read fails. If an earlier step throws, lang and country stay null for that
            // fallback.
            lang = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();
            long defaultLang = ConfigValues.getLong(this.remoteConfig, "content_lang");
            // A remote value of 0 means "not set" and defers to the timezone-derived language. If
            // that is null too, control drops to the final fallback with language 1.
            if (defaultLang == getDefaultInt()) {
                Long timezoneLang = ConfigDefaults.getTimezoneLang();
                if (timezoneLang != null) {
                    return ConfigDefaults.resolveContentLang(timezoneLang, lang, country);
                }
            } else {
                return ConfigDefaults.resolveContentLang(defaultLang, lang, country);
            }
        } catch (Throwable e) {
        }
        // Reached when nothing earlier returned. For example, with no override, both user
        // languages 0, remote 0 and no timezone language, this resolves language 1 against the
        // device locale.
        return ConfigDefaults.resolveContentLang(1, lang, country);
    }

    /**
     * Generic long read for subclasses. A failed read gives getDefaultInt(), which is 0.
     */
    protected long getLongConfig(String key) {
        try {
            return ConfigValues.getLong(remoteConfig, key);
        }catch (Exception ignore){}
        return getDefaultInt();
    }

    /**
     * Returns the ConfigDefaults interval only when the read throws.
     */
    public long getWaSessionPushAppsInterval() {
        try {
            return ConfigValues.getLong(remoteConfig, "wa_session_push_apps_interval");
        }catch (Exception ignore){
        }
        return ConfigDefaults.WA_SESSION_PUSH_APPS_INTERVAL;
    }

    /**
     * A null model or a parse failure both fall through to an inline group definition, parsed with
     * the same parser.
     */
    public Group getGroup() {
        try {
            String sg = ConfigValues.getString(remoteConfig, "group");
            Group gp = JsonModelParser.createModel(sg, Group.class);
            if (gp != null) {
                return gp;
            }
        } catch (Exception ignore) {
        }
        String exp = "{\"id\":\"GROUP_ID\",\"waLink\":\"https://chat.whatsapp.com/INVITE_CODE\",\"fbLink\":\"https://www.facebook.com/groups/GROUP_NUMBER\"}";
        return JsonModelParser.createModel(exp, Group.class);
    }

    /**
     * Returns the ConfigDefaults dismiss value only when the read throws.
     */
    public long getWaSessionPushDismiss() {
        try {
            return ConfigValues.getLong(remoteConfig, "wa_session_push_dismiss");
        }catch (Exception ignore){}
        return ConfigDefaults.WA_SESSION_PUSH_DISMISS;
    }

    /**
     * A raw read through ConfigValues.read with no try block, so failures reach the caller.
     */
    public String getStringConfig(String key) {
        return ConfigValues.read(remoteConfig, key);
    }

    /**
     * getString throws when share_conf lacks ios_id, which gives the fixed id.
     */
    public String getShareIosId() {
        try {
            String share = ConfigValues.getString(remoteConfig, "share_conf");
            JSONObject jsonObject = new JSONObject(share);
            return jsonObject.getString("ios_id");
        }catch (Exception ignore) {
        }
        return "IOS_APP_ID";
    }

    /**
     * Same pattern as getShareIosId, for the "link" field of share_conf.
     */
    public String getShareLink() {
        try {
            String share = ConfigValues.getString(remoteConfig, "share_conf");
            JSONObject jsonObject = new JSONObject(share);
            return jsonObject.getString("link");
        }catch (Exception ignore) {
        }
        return "https://share.service.example";
    }

    /**
     * An empty key or a thrown exception yields (1, 0). A JSON null can still make the adapter
     * return null, which getFlashNotiCount absorbs in its catch.
     */
    public FlashNotiRequestConfig getFlashNotiRequestConfig() {
        try {
            String fconfig = ConfigValues.getString(remoteConfig, "flash_noti_request_count");
            if (fconfig != null && !fconfig.isEmpty()){
                Moshi moshi = new Moshi.Builder().build();
                FlashNotiRequestConfigJsonAdapter adapter = new FlashNotiRequestConfigJsonAdapter(moshi);
                return adapter.fromJson(fconfig);
            }
        }catch (Exception ignore) {
            return new FlashNotiRequestConfig(1, 0);
        }
        return new FlashNotiRequestConfig(1, 0);
    }

    /**
     * getAuditChannel returns "audit" outside debug mode, so this is true there. In debug mode it
     * depends on the debug API version string.
     */
    public boolean isAudit() {
        String audit = getAuditChannel();
        return StringUtils.equals("audit", audit);
    }

    public String getIosLink() {
        try {
            return ConfigValues.getString(remoteConfig, "ios_link");
        } catch (Exception ignore){}
        return "https://itunes.apple.com/app/idIOS_APP_ID?mt=8";
    }

    /**
     * Always true; there is no remote lookup.
     */
    public boolean isFeatureAvailable() {
        return true;
    }

    public boolean isAdMainQuitReverse() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "ad_main_quit_reverse");
        } catch (Exception ignore){}
        return false;
    }

    public boolean isAdPdn2Enabled() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "ad_pdn2_enable");
        } catch (Exception ignore){}
        return false;
    }

    public boolean isMainSearchEnabled() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "main_search_enable");
        } catch (Exception ignore){}
        return false;
    }

    /**
     * The style tab's search bar follows main_search_enable.
     */
    public boolean isSearchBarEnabled() {
        return isMainSearchEnabled();
    }

    public String getMainRecommendConf() {
        try {
            return ConfigValues.getString(remoteConfig, "main_recommend_conf");
        } catch (Throwable ignore){}
        return "";
    }

    /**
     * Unlike most boolean switches here, this one defaults to true when the read throws.
     */
    public boolean isWaToDownload() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "wa_to_download");
        } catch (Throwable ignore){}
        return true;
    }

    /**
     * Falls back to 15 only when the read throws.
     */
    public long getMaxPackDownloadCount() {
        try {
            return ConfigValues.getLong(remoteConfig, "max_pack_download_count");
        } catch (Exception ignore){}
        return 15;
    }

    public long getPackListMakePack() {
        try {
            return ConfigValues.getLong(remoteConfig, "pack_list_make_pack");
        } catch (Exception ignore){}
        return 0;
    }

    /**
     * Falls back to 2 only when the read throws.
     */
    public long getPackDetailsSwitch() {
        try {
            return ConfigValues.getLong(remoteConfig, "pack_details_switch");
        } catch (Exception ignore){}
        return 2;
    }

    @Deprecated
    public long getLegacyStartTime() {
        return AdPlacementUtils.getStartTime();
    }

    @Deprecated
    public long getLegacyEndTime() {
        return AdPlacementUtils.getEndTime();
    }

    public boolean isShareActionSheetEnabled() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "share_action_sheet_enable");
        } catch (Exception ignore){}
        return false;
    }

    /**
     * Picks the "first" or "common" entrance section by the stored first-launch flag, then
     * resolves key through getEntranceTarget, with defaultKey as the fallback tab.
     */
    public String getEntryByKey(String key, String defaultKey) {
        boolean isFirst = StickerPrefs.isFirstIn();
        // first/common; main/sticker/pack;
        return getEntranceTarget(isFirst, key, defaultKey);
    }

    public long getAdSdbStyle() {
        try {
            return ConfigValues.getLong(remoteConfig, "ad_sdb_style");
        } catch (Throwable ignore){}
        return 0;
    }

    public boolean isPdPgcInfoEnabled() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "pd_pgc_info");
        } catch (Exception ignore){}
        return false;
    }

    public boolean isBatteryDialogEnabled() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "battery_dialog_enable");
        } catch (Throwable ignore){}
        return false;
    }

    /**
     * Only a positive remote content_lang is used. 0, a negative value or a failed read gives 1.
     */
    public long getContentLangOrDefault() {
        try {
            long def = ConfigValues.getLong(remoteConfig, "content_lang");
            if (def > 0) {
                return def;
            }
        } catch (Throwable ignore) {
        }
        return 1L;
    }

    public boolean isCombineMainQuitAdPos() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "combine_main_quit_ad_pos");
        } catch (Exception ignore){}
        return false;
    }

    /**
     * An empty remote value is returned as is; the built-in JSON array is used only when the read
     * throws.
     */
    public String getWaSessionPushApps() {
        try {
            return ConfigValues.getString(remoteConfig, "wa_session_push_apps");
        }catch (Exception ignore){
        }
        return "[\"com.dratetia.textsticker\",\"com.style.sticker\",\"com.stickerstudio.text\",\"com.dratetia.personal\",\"com.style.personal\",\"com.telegramsticker.tgsticker\",\"com.stickerstudio.sticktok\",\"com.wastickerkit.stickerkit\"]";
    }

    /**
     * Returns 1 when the config is null or the call throws.
     */
    public int getFlashNotiCount() {
        try {
            FlashNotiRequestConfig config = getFlashNotiRequestConfig();
            return config.getRequestCount();
        } catch (Exception ignore){
        }
        return 1;
    }

    public long getRemoteConfigWaCountLimit() {
        try {
            return ConfigValues.getLong(remoteConfig, "remote_config_wacount_limit");
        } catch (Exception ignore){}
        return 10;
    }

    public String getAdCommonConf() {
        try {
            return ConfigValues.getString(remoteConfig, "ad_common_conf");
        } catch (Exception ignore){
        }
        // The built-in ad settings JSON is used only when the read throws.
        return "{\"cache_time\":3600000,\"flash_skip\":{\"min\":4000,\"max\":7000},\"timeout\":10000,\"pdd1\":{\"enable\":true,\"style\":0},\"sdd1\":{\"enable\":true,\"style\":0},\"spd1\":{\"enable\":true,\"style\":0},\"open_ad_interval\":0,\"refresh_interval\":12000,\"page_change_ad_rate\":5,\"ad_qd1_style\":0,\"pac_ad_show_interval\":2,\"hrec_ad_show_interval\":2,\"sd_ad_show_interval\":2,\"home_rec_what\":\"sticker\"}";
    }

    public boolean isSdPgcInfoEnabled() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "sd_pgc_info");
        } catch (Exception ignore){}
        return false;
    }

    public String getAdFeedConf() {
        try {
            return ConfigValues.getString(remoteConfig, "ad_feed_conf");
        } catch (Exception ignore){
        }
        // The built-in feed ad slots JSON is used only when the read throws.
        return "{\"pack_online\":{\"start\":2,\"interval\":4},\"sticker_online\":{\"start\":1,\"interval\":4},\"group_online\":{\"start\":2,\"interval\":3},\"bookmark_online\":{\"start\":2,\"interval\":3}}";
    }

    public String getSdSendQueue() {
        try {
            return ConfigValues.getString(remoteConfig, "sd_send_queue");
        } catch (Exception ignore) {}
        return "";
    }

    public String getSdSpread() {
        try {
            return ConfigValues.getString(remoteConfig, "sd_spread");
        } catch (Exception ignore) {}
        return "";
    }

    public String getSdSpreadDiy() {
        try {
            return ConfigValues.getString(remoteConfig, "sd_spread_diy");
        } catch (Exception ignore) {}
        return "";
    }

    /**
     * Falls back to 300000 only when the read throws.
     */
    public long getApiExpireTime() {
        try {
            return ConfigValues.getLong(remoteConfig, "api_expire_time");
        } catch (Exception ignore) {}
        return 300000L;
    }

    /**
     * Debug mode returns the debug API version string. Otherwise, and on any exception, this
     * returns "audit".
     */
    @Deprecated
    public String getAuditChannel() {
        try {
            return DebugUtils.isDebugModeOn() ? DebugUtils.getSuperApiVersion() : "audit";
        } catch (Exception ignore) {}
        return "audit";
    }

    public String getSpdSendQueue() {
        try {
            return ConfigValues.getString(remoteConfig, "spd_send_queue");
        } catch (Exception ignore) {}
        return "";
    }

    public long getStickerListItemStyle() {
        try {
            return ConfigValues.getLong(remoteConfig, "sticker_list_item_style");
        } catch (Exception ignore){}
        return 0L;
    }

    public long getAdStb1Pos() {
        try {
            return ConfigValues.getLong(remoteConfig, "ad_stb1_pos");
        } catch (Exception ignore){}
        return 0L;
    }

    public long getUserLifetimeDimension() {
        try {
            return ConfigValues.getLong(remoteConfig, "user_lifetime_dimension");
        } catch (Exception ignore){}
        // Falls back to 24 only when the read throws.
        return 24L;
    }

    /**
     * Unlike the other string getters, a failed read here returns null rather than "".
     */
    public String getAbTest() {
        try {
            return ConfigValues.getString(remoteConfig, "x_abtest");
        } catch (Throwable ignore){}
        return null;
    }

    public String getEventConf() {
        try {
            return ConfigValues.getString(remoteConfig, "event_conf");
        } catch (Exception ignore){}
        // The fallback is an event config with an empty exclude list.
        return "{\"exclude\":[]}";
    }

    public String getFeedbackEmail() {
        try {
            return ConfigValues.getString(remoteConfig, "feedback_email");
        } catch (Exception ignore){}
        return "feedback@mail.example";
    }

    public boolean isRewardAllowed() {
        try {
            return ConfigValues.getBoolean(remoteConfig, "allow_reward");
        } catch (Exception ignore){}
        return false;
    }

    /**
     * Alias that returns exactly what isRewardAllowed returns.
     */
    public boolean isAllowReward() {
        return isRewardAllowed();
    }
}
