package app.config;

import androidx.annotation.Nullable;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * In-app defaults for Remote Config: every key ConfigLoader reads, with the value its getter
 * falls back to (an empty string where the getter builds its fallback itself), plus the content
 * language helpers ConfigLoader uses.
 */
public final class ConfigDefaults {

    /**
     * Remote Config key holding the API endpoint as JSON: host, version, audit, timeout (ms) and
     * retry. Its host is where every HttpApiHelper request goes.
     */
    public static final String HTTP_APIS = "http_apis";

    public static final String HTTP_APIS_DEFAULT =
            "{\"host\":\"https://api.service.example\",\"version\":\"v1\",\"audit\":1,\"timeout\":20000,\"retry\":2}";

    /**
     * Minutes between WhatsApp-session pushes of the family apps.
     */
    public static final long WA_SESSION_PUSH_APPS_INTERVAL = 60L;

    /**
     * Seconds before the WhatsApp-session push is dismissed; 0 keeps it until the user acts.
     */
    public static final long WA_SESSION_PUSH_DISMISS = 0L;

    /** Content languages: 1 is the default catalogue, 3 Brazil, 4 Indonesia. */
    private static final long LANG_DEFAULT = 1L;
    private static final long LANG_BR = 3L;
    private static final long LANG_ID = 4L;

    private static final Set<String> BRAZIL_ZONES = new HashSet<>(Arrays.asList(
            "America/Sao_Paulo", "America/Bahia", "America/Fortaleza", "America/Recife",
            "America/Maceio", "America/Araguaina", "America/Belem", "America/Santarem",
            "America/Manaus", "America/Cuiaba", "America/Campo_Grande", "America/Porto_Velho",
            "America/Boa_Vista", "America/Rio_Branco", "America/Eirunepe", "America/Noronha",
            "Brazil/East", "Brazil/West", "Brazil/Acre", "Brazil/DeNoronha"));

    private static final Set<String> INDONESIA_ZONES = new HashSet<>(Arrays.asList(
            "Asia/Jakarta", "Asia/Pontianak", "Asia/Makassar", "Asia/Jayapura"));

    private ConfigDefaults() {
    }

    public static Map<String, Object> getDefaults() {
        Map<String, Object> d = new HashMap<>();
        d.put(HTTP_APIS, HTTP_APIS_DEFAULT);

        // Numbers
        d.put("flash_time", 5000L);
        d.put("key_is_open_collection_in_pd", 0L);
        d.put("key_is_open_pack_collection", 0L);
        d.put("key_make_flow", 0L);
        d.put("pd_column_count", 3L);
        d.put("brand_type", 0L);
        d.put("key_pd_collection_style", 0L);
        d.put("content_lang", 0L);
        d.put("wa_session_push_apps_interval", WA_SESSION_PUSH_APPS_INTERVAL);
        d.put("wa_session_push_dismiss", WA_SESSION_PUSH_DISMISS);
        d.put("max_pack_download_count", 15L);
        d.put("pack_list_make_pack", 0L);
        d.put("pack_details_switch", 2L);
        d.put("ad_sdb_style", 0L);
        d.put("remote_config_wacount_limit", 10L);
        d.put("api_expire_time", 300000L);
        d.put("sticker_list_item_style", 0L);
        d.put("ad_stb1_pos", 0L);
        d.put("user_lifetime_dimension", 24L);

        // Switches
        d.put("support_anim", false);
        d.put("ad_main_quit_reverse", false);
        d.put("ad_pdn2_enable", false);
        d.put("main_search_enable", false);
        d.put("wa_to_download", true);
        d.put("share_action_sheet_enable", false);
        d.put("pd_pgc_info", false);
        d.put("battery_dialog_enable", false);
        d.put("combine_main_quit_ad_pos", false);
        d.put("sd_pgc_info", false);
        d.put("allow_reward", false);

        // Strings and JSON
        d.put("the_little_boy", "");
        d.put("feature_switch", "");
        d.put("sticker_style_family", "");
        d.put("sp_ui_config", "");
        d.put("office_contact", "{\"facebook\":\"sample_page\",\"instagram\":\"sample_account\"}");
        d.put("join_toast", "{\"interval\":{\"join\":604800000,\"cancel\":86400000},\"cancelable\":true}");
        d.put("pkg_install_detect", "");
        d.put("robot_limit", "");
        d.put("sd_spread_diy", "");
        d.put("app_entrance", "");
        d.put("sticker_operation_style", "");
        d.put("android_package", "");
        d.put("pl_ui_config", "");
        d.put("recall_config", "");
        d.put("ad_ltv_threshold", "{\"top50Threshold\":0.1,\"top40Threshold\":0.2,\"top30Threshold\":0.5,\"top20Threshold\":0.6,\"top10Threshold\":0.8}");
        d.put("ad_pos_conf", "");
        d.put("api_bucket", "API_BUCKET_NAME");
        d.put("sl_ui_config", "");
        d.put("app_family", "");
        d.put("banner_conf", "");
        d.put("sticker_tab_tags", "");
        d.put("cmp", "");
        d.put("group", "{\"id\":\"GROUP_ID\",\"waLink\":\"https://chat.whatsapp.com/INVITE_CODE\",\"fbLink\":\"https://www.facebook.com/groups/GROUP_NUMBER\"}");
        d.put("share_conf", "{\"ios_id\":\"IOS_APP_ID\",\"link\":\"https://share.service.example\"}");
        d.put("flash_noti_request_count", "");
        d.put("ios_link", "https://itunes.apple.com/app/idIOS_APP_ID?mt=8");
        d.put("main_recommend_conf", "");
        d.put("wa_session_push_apps", "[\"com.dratetia.textsticker\",\"com.style.sticker\",\"com.stickerstudio.text\",\"com.dratetia.personal\",\"com.style.personal\",\"com.telegramsticker.tgsticker\",\"com.stickerstudio.sticktok\",\"com.wastickerkit.stickerkit\"]");
        d.put("ad_common_conf", "{\"cache_time\":3600000,\"flash_skip\":{\"min\":4000,\"max\":7000},\"timeout\":10000,\"pdd1\":{\"enable\":true,\"style\":0},\"sdd1\":{\"enable\":true,\"style\":0},\"spd1\":{\"enable\":true,\"style\":0},\"open_ad_interval\":0,\"refresh_interval\":12000,\"page_change_ad_rate\":5,\"ad_qd1_style\":0,\"pac_ad_show_interval\":2,\"hrec_ad_show_interval\":2,\"sd_ad_show_interval\":2,\"home_rec_what\":\"sticker\"}");
        d.put("ad_feed_conf", "{\"pack_online\":{\"start\":2,\"interval\":4},\"sticker_online\":{\"start\":1,\"interval\":4},\"group_online\":{\"start\":2,\"interval\":3},\"bookmark_online\":{\"start\":2,\"interval\":3}}");
        d.put("sd_send_queue", "");
        d.put("sd_spread", "");
        d.put("spd_send_queue", "");
        d.put("x_abtest", "");
        d.put("event_conf", "{\"exclude\":[]}");
        d.put("feedback_email", "feedback@mail.example");
        d.put("diversion_link", "");
        return d;
    }

    /**
     * The API hosts: the host of the "http_apis" value, or of its default when the value is empty
     * or has no host.
     */
    public static List<String> getHosts(FirebaseRemoteConfig config) {
        String host = null;
        try {
            String json = config.getString(HTTP_APIS);
            if (json != null && !json.isEmpty()) {
                host = new JSONObject(json).optString("host", null);
            }
        } catch (Exception ignored) {
        }
        if (host == null || host.isEmpty()) {
            try {
                host = new JSONObject(HTTP_APIS_DEFAULT).getString("host");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return Collections.singletonList(host);
    }

    /**
     * The content language implied by the device time zone: Brazil's zones give 3, Indonesia's
     * give 4, any other zone gives null.
     */
    @Nullable
    public static Long getTimezoneLang() {
        String zone = TimeZone.getDefault().getID();
        if (BRAZIL_ZONES.contains(zone)) {
            return LANG_BR;
        }
        if (INDONESIA_ZONES.contains(zone)) {
            return LANG_ID;
        }
        return null;
    }

    /**
     * A positive lang is kept. Otherwise the device locale decides: Brazil or Portuguese gives 3,
     * Indonesia or Indonesian gives 4, anything else the default 1.
     */
    public static long resolveContentLang(long lang, @Nullable String language, @Nullable String country) {
        if (lang > 0) {
            return lang;
        }
        String c = country == null ? "" : country.toUpperCase(Locale.ROOT);
        String l = language == null ? "" : language.toLowerCase(Locale.ROOT);
        if (c.equals("BR") || l.equals("pt")) {
            return LANG_BR;
        }
        if (c.equals("ID") || l.equals("in") || l.equals("id")) {
            return LANG_ID;
        }
        return LANG_DEFAULT;
    }
}
