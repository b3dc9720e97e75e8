/*
 * Describes ad placements as a tree: a parent entry per placement id holds child entries, each
 * parsed from an id string of the form provider:type[_variant]:unitId. parse builds one child and,
 * for several providers, replaces it with a provider-specific subclass built through the protected
 * copy constructor. parseList reads a JSON array of such ids with per-child options and attaches
 * each one with addChild. Each added child overwrites the parent's adId, type, renderType and
 * nativeStyle through applyChild, so a parent mirrors its latest child. Children of one list share
 * the parent's batchId, and copyChildren hands them out newest first.
 */
package app.ad;

import text.StringUtils;
import app.sticker.UuidUtils;

import ads.AdHelper;
import androidx.annotation.Nullable;

import event.Event;

import admob.AdmobAdInfo;
import max.MaxAdInfo;
import mintegral.MintegralAdInfo;
import pangle.PangleAdInfo;
import ads.config.VungleAdConfig;
import placement.AdPlacementUtils;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfo extends Event {

    private String pid;
    private String adId;
    private AdProvider provider = AdProvider.UNKNOWN;
    private AdType type = AdType.UNKNOWN;
    private String renderType;

    protected BannerSize bannerSize = BannerSize.BANNER;
    protected NativeStyle nativeStyle = NativeStyle.ICON;
    protected String unitId;
    protected boolean enable = true;
    protected boolean enablePreload = true;

    /**
     * Children in insertion order, filled only through addChild; getAdInfos returns this live
     * list, not a copy.
     */
    protected List<AdInfo> adInfos = new ArrayList<>();
    protected boolean isParent = false;
    /**
     * Stays -1 until parseList sets it from the "delay" option (default 0); getLoadingTime adds it
     * to the child's timeout.
     */
    protected long delayTime = -1;

    /**
     * Parents from parseList get "P", their children take the "w" option or "N", and every other
     * entry keeps "X".
     */
    protected String level = "X";
    /**
     * Position in the parent's list, counted from 1, at the time addChild ran; 0 for entries never
     * added.
     */
    protected int weight = 0;

    /**
     * 10 * 1000 = 10000 by default; parse replaces it with
     * AdPlacementUtils.getDefaultLoadingTime(), and parseList replaces it with the "timeout"
     * option.
     */
    private long maxLoadingTime = 10 * 1000;
    /**
     * Set only when parse reaches its end or when addChild runs on a parent; parseList drops any
     * child that is still false.
     */
    private boolean valid;
    private String batchId;

    protected AdInfo() {
    }

    public static AdInfo createParent(String pidName) {
        AdInfo result = new AdInfo();
        result.pid = pidName;
        result.isParent = true;
        return result;
    }

    // Ad id format: "<provider>:<type>[_<variant>]:<unitId>"
    public static AdInfo parse(String pidName, String adIdString) {
        // Returns an entry that is still invalid when StringUtils reports the string empty (only
        // pid is set). It is also invalid when the string lacks exactly three colon-separated
        // parts (adId is kept, provider and type stay UNKNOWN). Example: "A:B_LB:u1" gives ADMOB,
        // BANNER, LARGE_BANNER, unitId "u1" and renderType "A:B_LB".
        AdInfo result = new AdInfo();
        result.pid = pidName;
        if (StringUtils.isEmpty(adIdString)) {
            return result;
        }
        try {
            result.adId = adIdString;
            String[] fragments = adIdString.split(":");
            // A unitId that itself contains ':' also yields more than three parts, and so an
            // invalid entry.
            if (fragments.length != 3) {
                return result;
            }
            result.provider = AdProvider.fromCode(fragments[0]);
            // Only a type segment with exactly one underscore is split; "B_LB_X" goes whole to
            // AdType.fromCode and yields UNKNOWN.
            String[] typeFragments = fragments[1].split("_");
            if (typeFragments.length == 2) {
                result.type = AdType.fromCode(typeFragments[0]);
                switch (result.type) {
                    case BANNER:
                        result.bannerSize = BannerSize.fromCode(typeFragments[1]);
                        break;
                    case NATIVE:
                        result.nativeStyle = NativeStyle.fromCode(typeFragments[1]);
                        break;
                    case REWARD:
                        break;
                    case REWARD_INTERSTITIAL:
                        break;
                    case INTERSTITIAL:
                        break;
                    case UNKNOWN:
                        break;
                }
            } else {
                result.type = AdType.fromCode(fragments[1]);
            }
            result.unitId = fragments[2];
            // Banners and natives always get a variant in renderType, taken from the field
            // defaults when none was given: "A:B:u1" gives "A:B_B" and "A:N:u1" gives "A:N_I".
            if (result.type == AdType.BANNER) {
                result.renderType = fragments[0] + ":" + "B_" + result.getBannerSize().getCode();
            } else if (result.type == AdType.NATIVE) {
                result.renderType = fragments[0] + ":" + "N_" + result.getNativeStyle().getCode();
            } else {
                result.renderType = fragments[0] + ":" + fragments[1];
            }
            // Providers with a case here get a subclass instance copied from result; MOPUB,
            // FACEBOOK and UNKNOWN keep the plain AdInfo. Every later assignment lands on the
            // replacement object.
            switch (result.getProvider()) {
                case MAX:
                    result = new MaxAdInfo(result);
                    break;
                case MOPUB:
                    break;
                case ADMOB:
                    result = new AdmobAdInfo(result);
                    break;
                case PANGLE:
                    result = new PangleAdInfo(result);
                    break;
                case FACEBOOK:
                    break;
                case VUNGLE:
                    result = new VungleAdConfig(result);
                    break;
                case MINTEGRAL:
                    result = new MintegralAdInfo(result);
                    break;
                case UNKNOWN:
                    break;
            }
            // These are set after wrapping so that they land on the object that is actually
            // returned.
            result.valid = true;
            result.maxLoadingTime = AdPlacementUtils.getDefaultLoadingTime();
        } catch (Exception e) {
            // Failures are logged, and the partly filled entry is returned rather than thrown.
            Logger.e("AD.AdInfo", "parse error: ", e);
        }
        return result;
    }

    public void addChild(AdInfo data) {
        // Removing first, by equals (so by adId hash for children), keeps one copy per id and
        // moves a re-added id to the end. Example: adding a, b, c gives weights 1, 2, 3; adding a
        // again reorders the list to b, c, a and gives a weight 3, while b and c keep 2 and 3.
        if (data == null || data == this) {
            return;
        }
        this.adInfos.remove(data);
        this.valid = true;
        this.adInfos.add(data);
        data.weight = this.adInfos.size();
        applyChild(data);
    }

    public static AdInfo parseList(String pidName, JSONArray listString) {
        // Unlike createParent, this parent starts at level "P" with a fresh batchId; a null array
        // returns it with no children and valid false.
        AdInfo result = new AdInfo();
        result.pid = pidName;
        result.isParent = true;
        result.level = "P";
        result.batchId = UuidUtils.randomUuid();
        if (listString == null) {
            return result;
        }
        for (int i = 0; i < listString.length(); i++) {
            // An element without "id", or whose id does not parse, is skipped silently; the
            // remaining elements still load, and weights count only the children that were added.
            try {
                JSONObject config = listString.getJSONObject(i);
                String data = config.getString("id");
                AdInfo adInfo = AdInfo.parse(pidName, data);
                if (adInfo.isValid()) {
                    // Options are applied after parse so they land on the provider subclass.
                    adInfo.enablePreload = config.optBoolean("preload", true);
                    adInfo.enable = config.optBoolean("enable", true);
                    adInfo.maxLoadingTime = config.optLong("timeout", AdPlacementUtils.getDefaultLoadingTime());
                    adInfo.delayTime = config.optLong("delay", 0);
                    adInfo.level = config.optString("w", "N");
                    adInfo.batchId = result.batchId;
                    result.addChild(adInfo);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * A parent waits for its slowest child, delay included. For example, children with timeout
     * 5000 and delay 0, and timeout 3000 and delay 4000, give 7000. With no children, or no sum
     * above 0, the entry's own maxLoadingTime is used.
     */
    public long getLoadingTime() {
        if (!isParent) {
            return maxLoadingTime;
        }
        long maxChild = 0;
        for (AdInfo child : adInfos) {
            if (child.maxLoadingTime + child.delayTime > maxChild) {
                maxChild = child.maxLoadingTime + child.delayTime;
            }
        }
        return maxChild > 0 ? maxChild : maxLoadingTime;
    }

    @Override
    public int hashCode() {
        // Parents hash by pid after AdHelper.trimHashSuffix, children by their full adId, so two
        // children with the same id string match even under different pids.
        if (isParent) {
            return AdHelper.trimHashSuffix(pid).hashCode();
        }
        return adId.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality compares hash codes only, so any hash match counts as equal.
        if (obj instanceof AdInfo) {
            return obj.hashCode() == hashCode();
        }
        return false;
    }

    /**
     * Returns a new list in reverse insertion order: a, b, c gives c, b, a. The child objects are
     * shared with this parent, and each gets its batchId overwritten with the parent's.
     */
    public List<AdInfo> copyChildren() {
        List<AdInfo> clone = new ArrayList<>(adInfos);
        for (AdInfo info : clone) {
            info.setBatchId(batchId);
        }
        Collections.reverse(clone);
        return clone;
    }

    public void applyChild(AdInfo child) {
        // Only a parent copies from a non-parent; provider, unitId and bannerSize stay as they
        // were on the parent.
        if (child == this) {
            return;
        }
        if (this.isParent() && !child.isParent()) {
            this.adId = child.getAdId();
            this.type = child.getType();
            this.renderType = child.renderType;
            this.nativeStyle = child.nativeStyle;
        }
    }

    /**
     * Used by the provider subclasses in parse. enable, enablePreload, delayTime, level, weight,
     * children and isParent keep their field defaults, which parse never changes before wrapping.
     */
    protected AdInfo(AdInfo data) {
        pid = data.pid;
        adId = data.adId;
        provider = data.provider;
        type = data.type;
        unitId = data.unitId;
        bannerSize = data.bannerSize;
        nativeStyle = data.nativeStyle;
        renderType = data.renderType;
        maxLoadingTime = data.maxLoadingTime;
        valid = data.valid;
        batchId = data.batchId;
    }

    public String getAdId() {
        return adId;
    }

    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getLevel() {
        return level;
    }

    public NativeStyle getNativeStyle() {
        return nativeStyle;
    }

    public String getPid() {
        return pid;
    }

    public AdProvider getProvider() {
        return provider;
    }

    public String getRenderType() {
        return renderType;
    }

    public AdType getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isEnablePreload() {
        return enablePreload;
    }

    public boolean isParent() {
        return isParent;
    }

    @Override
    public String toString() {
        return "AdInfo{" +
                "mPid='" + pid + '\'' +
                ", mAdId='" + adId + '\'' +
                ", mProvider=" + provider +
                ", mType=" + type +
                ", mRenderType='" + renderType + '\'' +
                ", mBannerSize=" + bannerSize +
                ", mNativeStyle=" + nativeStyle +
                ", mUnitId='" + unitId + '\'' +
                ", mEnable=" + enable +
                ", mEnablePreload=" + enablePreload +
                ", mAdInfos=" + adInfos +
                ", mIsParent=" + isParent +
                ", mDelayTime=" + delayTime +
                ", mWeight=" + weight +
                ", mLevel=" + level +
                ", mMaxLoadingTime=" + maxLoadingTime +
                ", mValid=" + valid +
                '}';
    }

    public boolean isValid() {
        return valid;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
