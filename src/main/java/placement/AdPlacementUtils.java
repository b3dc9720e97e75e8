package placement;

import android.app.Activity;
import android.util.Pair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ads.AdHelper;
import app.ad.AdInfo;
import app.config.ConfigLoader;
import logging.Logger;

/**
 * Placement ids and ad timing settings. A placement id ("pdb1", or "sl2#12" for a feed slot) maps
 * to the ad ids listed under its code in the remote config value ad_pos_conf; the other settings
 * come from ad_common_conf. Both are read through ConfigLoader.getAdPosConf and getAdCommonConf,
 * which hold their defaults.
 */
public class AdPlacementUtils {
    private static final String TAG = "AD.Placement";

    private static final Map<String, AdInfo> placements = new HashMap<>();
    private static String posConfText;
    private static JSONObject posConf = new JSONObject();
    private static String commonConfText;
    private static JSONObject commonConf = new JSONObject();

    /**
     * Parses ad_pos_conf again whenever its text changed; the AdInfos parsed from the old text
     * are dropped.
     */
    private static synchronized JSONObject posConf() {
        String text = ConfigLoader.getInstance().getAdPosConf();
        if (!text.equals(posConfText)) {
            posConfText = text;
            placements.clear();
            try {
                posConf = new JSONObject(text);
            } catch (Exception e) {
                Logger.e(TAG, "bad ad_pos_conf", e);
                posConf = new JSONObject();
            }
        }
        return posConf;
    }

    private static synchronized JSONObject commonConf() {
        String text = ConfigLoader.getInstance().getAdCommonConf();
        if (!text.equals(commonConfText)) {
            commonConfText = text;
            try {
                commonConf = new JSONObject(text);
            } catch (Exception e) {
                Logger.e(TAG, "bad ad_common_conf", e);
                commonConf = new JSONObject();
            }
        }
        return commonConf;
    }

    /**
     * Never null for a non-null pid. A placement that ad_pos_conf does not list gives a parent
     * without children, whose isValid() is false. The text after '#' only makes the pid unique.
     */
    public static synchronized AdInfo getAdInfo(String pid) {
        if (pid == null) {
            return null;
        }
        JSONObject conf = posConf();
        AdInfo info = placements.get(pid);
        if (info == null) {
            info = AdInfo.parseList(pid, conf.optJSONArray(AdHelper.trimHashSuffix(pid)));
            placements.put(pid, info);
        }
        return info;
    }

    public static AdInfo getPlacement(String pid) {
        return getAdInfo(pid);
    }

    public static AdInfo get(String pid) {
        return getAdInfo(pid);
    }

    public static AdInfo placement(String pid) {
        return getAdInfo(pid);
    }

    public static AdInfo toAdInfo(String pid) {
        return getAdInfo(pid);
    }

    public static AdInfo createAdInfo(String pid) {
        return getAdInfo(pid);
    }

    public static AdInfo findAdInfo(String pid) {
        return getAdInfo(pid);
    }

    public static AdInfo getPlacementCode(String pid) {
        return getAdInfo(pid);
    }

    /** The placement codes ad_pos_conf lists, in its order. */
    public static synchronized List<String> getPlacementIds() {
        List<String> ids = new ArrayList<>();
        Iterator<String> keys = posConf().keys();
        while (keys.hasNext()) {
            ids.add(keys.next());
        }
        return ids;
    }

    public static AdInfo getOpenAdInfo(Activity activity) {
        return getAdInfo(getOpenAdPortal());
    }

    /** App-open ad shown at launch and on return to the app. */
    public static String getOpenAdPortal() {
        return "fn1";
    }

    /** Main-screen interstitial. */
    public static String getPreloadPortal() {
        return "mi1";
    }

    /** Page-change interstitial, the full-screen ad preloaded once the launch ad is done. */
    public static String getFullscreenPortal() {
        return "pci1";
    }

    public static String getMainPlacement() {
        return "mi1";
    }

    /** Quit dialog. */
    public static String getQuitPlacement() {
        return "qdlg";
    }

    public static String getPreloadPlacement() {
        return getQuitPlacement();
    }

    /** Reward ad that unlocks a download without watermark. */
    public static String getPreviewPlacement() {
        return "pdr1";
    }

    /** Interval in ms between automatic reloads of a placement (refresh_interval). */
    public static long getLoadParams() {
        return commonConf().optLong("refresh_interval", 12000L);
    }

    public static long loadConfig() {
        return getLoadParams();
    }

    public static long getDefaultDelay() {
        return getLoadParams();
    }

    /** Longest wait for one ad id to load (timeout). */
    public static long getDefaultLoadingTime() {
        return commonConf().optLong("timeout", 10000L);
    }

    /** How long a loaded ad may stay cached (cache_time). */
    public static long getCacheTime() {
        return commonConf().optLong("cache_time", 3600000L);
    }

    private static Pair<Boolean, Integer> placementSwitch(String code) {
        JSONObject item = commonConf().optJSONObject(code);
        if (item == null) {
            return new Pair<>(false, 0);
        }
        return new Pair<>(item.optBoolean("enable", false), item.optInt("style", 0));
    }

    /** enable and style of the pack download ad pdd1. */
    public static Pair<Boolean, Integer> getPreloadFlags() {
        return placementSwitch("pdd1");
    }

    /** enable and style of the sticker download ad sdd1. */
    public static Pair<Boolean, Integer> getPlacementStatus() {
        return placementSwitch("sdd1");
    }

    /** Time in the background before the app-open ad shows on return (open_ad_interval). */
    public static long getMinBackgroundMillis() {
        return commonConf().optLong("open_ad_interval", 0L);
    }

    /** Page changes before the first page-change ad; the config has none, so this trigger is off. */
    public static long getStartTime() {
        return 0L;
    }

    /** Page changes between page-change ads (page_change_ad_rate). */
    public static long getEndTime() {
        return commonConf().optLong("page_change_ad_rate", 0L);
    }

    /** Quit ad style ad_qd1_style: 0 is the dialog, any other value the small card. */
    public static boolean isQuitFragmentEnabled() {
        return commonConf().optInt("ad_qd1_style", 0) != 0;
    }

    /** Pack adds between pack-preview ads (pac_ad_show_interval). */
    public static int getPackPreviewIntervalCount() {
        return commonConf().optInt("pac_ad_show_interval", 0);
    }

    public static int getPackPreviewMinCount() {
        return getPackPreviewIntervalCount();
    }

    /** Sticker downloads between download ads (sd_ad_show_interval). */
    public static int getStickerDownloadIntervalCount() {
        return commonConf().optInt("sd_ad_show_interval", 0);
    }

    public static int getStickerDownloadMinCount() {
        return getStickerDownloadIntervalCount();
    }
}
