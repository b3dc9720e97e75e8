/*
 * Holds one sticker pack's metadata and sticker list and moves it between three forms: a JSON
 * object (fromJson and toJson, with snake_case keys), an Android Parcel (writeToParcel and the
 * Parcel constructor, which must read fields in exactly the order they are written), and plain
 * fields set by constructors and setters. Packs created on the device through the
 * name/tray/stickers constructors get a ugc_ or gallery_ identifier with a random UUID. They also
 * get a placeholder publisher, which obtainPublisher swaps for the current user's name, and store
 * links built from this app's package name. Only setStickers caps the list and sums sizes into
 * totalSize; fromJson, the constructors and the Parcel path take the list as given.
 */
package com.bratelio.sticker.pojo;

import app.sticker.CollectionUtils;
import text.StringUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.config2.StickerConfig;
import app.helpers.AppStoreLink;

import com.calrolin.usercenter.UserCenter;

import db.AppContext;

import store.StoreHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.service.ServiceLocator;

public class StickerPack implements Parcelable {
    /**
     * Upload state codes, in order: start 1, progress 2, success 3, failed 4.
     */
    public static final int EXT_UPLOAD_FAILED = 4;
    public static final int EXT_UPLOAD_PROGRESS = 2;
    public static final int EXT_UPLOAD_START = 1;
    public static final String EXT_UPLOAD_STATUS = "upload_status";
    public static final int EXT_UPLOAD_SUCC = 3;
    private static final String TAG = "StickerPack";
    /**
     * Parcelable requires this factory; it rebuilds packs through the protected Parcel constructor
     * so a pack can travel in Intents and Bundles.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    private String identifier;
    private String name;
    private String publisher;
    private String trayImageFile;
    /**
     * Defaults to "1", and the UGC constructors keep that default; fromJson overwrites it with
     * whatever the JSON holds, which is an empty string when the key is absent.
     */
    private String imageDataVersion = "1";
    private boolean avoidCache = false;
    private String publisherEmail;
    private String publisherWebsite;
    private String privacyPolicyWebsite;
    private String licenseAgreementWebsite;
    private String pkgName;
    private String iosAppStoreLink;
    /**
     * setStickers keeps at most 30 entries here and recomputes totalSize from them.
     */
    private List<Sticker> stickers;
    /**
     * The sum of sticker sizes when set through setStickers; the UGC constructors set a fixed
     * 1024, and fromJson leaves it at 0.
     */
    private long totalSize;
    private String androidPlayStoreLink;
    private  boolean isWhitelisted;
    /**
     * isCloudPack and isUploaded are neither parceled nor put in JSON, so a pack rebuilt from
     * either form has them false.
     */
    private boolean isCloudPack;
    private boolean isUploaded;
    private boolean animatedStickerPack;
    /**
     * avatar and mExtras are transient and are not written to the Parcel either, so a copy made
     * through CREATOR has a null avatar and a newly constructed Extras.
     */
    private transient String avatar;
    private transient Extras mExtras = new Extras();

    /**
     * An empty imageDataVersion is replaced by "1" so the field is not left blank. stickers stays
     * null until setStickers is called, and toJson needs it set.
     */
    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String imageDataVersion, boolean avoidCache, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, String pkgName, boolean animatedStickerPack) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        if (StringUtils.isEmpty(imageDataVersion)) {
            imageDataVersion = "1";
        }

        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.pkgName = pkgName;
        this.animatedStickerPack = animatedStickerPack;
    }

    /**
     * Missing string keys become empty strings and missing booleans become false, but a missing or
     * non-array "stickers" key makes getJSONArray throw, and the whole call fails.
     */
    public static StickerPack fromJson(JSONObject jsonObject) throws Exception {
        StickerPack pack = new StickerPack();
        pack.identifier = jsonObject.optString("identifier");
        pack.name = jsonObject.optString("name");
        pack.publisher = jsonObject.optString("publisher");
        pack.trayImageFile = jsonObject.optString("tray_image_file");
        pack.imageDataVersion = jsonObject.optString("image_data_version");
        pack.avoidCache = jsonObject.optBoolean("avoid_cache");
        pack.publisherEmail = jsonObject.optString("publisher_email");
        pack.publisherWebsite = jsonObject.optString("publisher_website");
        pack.privacyPolicyWebsite = jsonObject.optString("privacy_policy_website");
        pack.licenseAgreementWebsite = jsonObject.optString("license_agreement_website");
        pack.pkgName = jsonObject.optString("pkg_name");
        pack.animatedStickerPack = jsonObject.optBoolean("animated_sticker_pack");
        JSONArray jsonArray = jsonObject.getJSONArray("stickers");
        pack.stickers = new ArrayList<>();

        // Each entry is parsed on its own, and one whose parse throws is dropped silently, so 10
        // entries with 2 bad ones give 8 stickers. The list is assigned directly, so neither the
        // 30-sticker cap nor the totalSize sum applies.
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                Sticker sticker = Sticker.fromJson(jsonArray.optJSONObject(i));
                pack.stickers.add(sticker);
            } catch (Exception ignored) {
            }
        }

        return pack;
    }

    /**
     * Uses the package name that PackOnlineInfo derives from pkgName and falls back to the stored
     * pkgName when that is empty; getKey, by contrast, returns the stored value unchanged.
     */
    public String getPkgName() {
        return !TextUtils.isEmpty(PackOnlineInfo.create(this.pkgName).getAndroidPkgName()) ? PackOnlineInfo.create(this.pkgName).getAndroidPkgName() : this.pkgName;
    }

    /**
     * When the placeholder is present, UserCenter must have a current user, because its name is
     * read without a check.
     */
    public String obtainPublisher() {
        // The placeholder publisher stands for the current user
        return !TextUtils.equals("TAP VIEW MORE ⬇️", this.publisher) ? this.publisher : UserCenter.getInstance().getCurrentUser().getName();
    }

    /**
     * A null list is ignored, and the previous list and totalSize stay in place. Otherwise the
     * first 30 stickers are kept as a subList view backed by the caller's list, so that list must
     * not be structurally changed afterwards. With 45 stickers of 100 bytes each, 30 are kept and
     * totalSize becomes 3000.
     */
    public void setStickers(List<Sticker> stickers) {
        if (stickers == null) {
        } else {
            this.stickers = stickers.subList(0, Math.min(stickers.size(), 30));
            // The total is reset before summing, so a second call does not add to the old one.
            this.totalSize = 0L;
            Iterator<Sticker> iterator = this.stickers.iterator();

            while(iterator.hasNext()) {
                Sticker s = iterator.next();
                this.totalSize += s.size;
            }

        }
    }

    /**
     * Produces the shape fromJson reads, but each sticker contributes only image_file and emojis,
     * so other Sticker data is not kept. stickers must be non-null. The stickerObject variable is
     * reused for the pack object after the loop.
     */
    public JSONObject toJson() throws Exception {
        JSONArray stickerArray = new JSONArray();
        Iterator<Sticker> stickerIterator = this.stickers.iterator();

        JSONObject stickerObject;
        while(stickerIterator.hasNext()) {
            Sticker s = stickerIterator.next();
            stickerObject = new JSONObject();
            stickerObject.put("image_file", s.imageFileName);
            JSONArray emojiArray = new JSONArray();
            // A null or empty emoji list still yields an empty emojis array rather than leaving
            // the key out.
            if (!CollectionUtils.isEmpty(s.emojis)) {
                Iterator<String> emojiIterator = s.emojis.iterator();

                while(emojiIterator.hasNext()) {
                    String emoji = emojiIterator.next();
                    emojiArray.put(emoji);
                }
            }

            stickerObject.put("emojis", emojiArray);
            stickerArray.put(stickerObject);
        }

        stickerObject = new JSONObject();
        stickerObject.put("identifier", this.identifier);
        // An empty name and publisher fall back to "Pack" and "ME", and these fallbacks are
        // written back to the fields, so calling toJson changes the pack itself.
        String name = this.name;
        if (StringUtils.isEmpty(this.name)) {
            name = "Pack";
        }

        this.name = name;
        stickerObject.put("name", name);
        String publisher = this.publisher;
        if (StringUtils.isEmpty(this.publisher)) {
            publisher = "ME";
        }

        this.publisher = publisher;
        stickerObject.put("publisher", publisher);
        stickerObject.put("tray_image_file", this.trayImageFile);
        stickerObject.put("image_data_version", this.imageDataVersion);
        stickerObject.put("avoid_cache", this.avoidCache);
        // A null field is left out of the object, since JSONObject.put with a null value removes
        // the key.
        stickerObject.put("publisher_email", this.publisherEmail);
        stickerObject.put("publisher_website", this.publisherWebsite);
        stickerObject.put("privacy_policy_website", this.privacyPolicyWebsite);
        stickerObject.put("license_agreement_website", this.licenseAgreementWebsite);
        stickerObject.put("pkg_name", this.pkgName);
        stickerObject.put("stickers", stickerArray);
        stickerObject.put("animated_sticker_pack", this.animatedStickerPack);
        return stickerObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor read for read, so a new field goes at
     * the same position in both. Each boolean is written as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.name);
        dest.writeString(this.publisher);
        dest.writeString(this.trayImageFile);
        dest.writeString(this.publisherEmail);
        dest.writeString(this.publisherWebsite);
        dest.writeString(this.privacyPolicyWebsite);
        dest.writeString(this.licenseAgreementWebsite);
        dest.writeString(this.pkgName);
        dest.writeString(this.iosAppStoreLink);
        dest.writeTypedList(this.stickers);
        dest.writeLong(this.totalSize);
        dest.writeString(this.androidPlayStoreLink);
        dest.writeByte(this.isWhitelisted ? (byte)1 : 0);
        dest.writeString(this.imageDataVersion);
        dest.writeByte(this.avoidCache ? (byte)1 : 0);
        dest.writeByte(this.animatedStickerPack ? (byte)1 : 0);
    }

    public StickerPack() {
    }

    /**
     * Reads in the order writeToParcel writes; stickers comes back as a new list built with
     * Sticker.CREATOR.
     */
    protected StickerPack(Parcel in) {
        this.identifier = in.readString();
        this.name = in.readString();
        this.publisher = in.readString();
        this.trayImageFile = in.readString();
        this.publisherEmail = in.readString();
        this.publisherWebsite = in.readString();
        this.privacyPolicyWebsite = in.readString();
        this.licenseAgreementWebsite = in.readString();
        this.pkgName = in.readString();
        this.iosAppStoreLink = in.readString();
        this.stickers = in.createTypedArrayList(Sticker.CREATOR);
        this.totalSize = in.readLong();
        this.androidPlayStoreLink = in.readString();
        this.isWhitelisted = in.readByte() != 0;
        this.imageDataVersion = in.readString();
        this.avoidCache = in.readByte() != 0;
        this.animatedStickerPack = in.readByte() != 0;
    }

    /**
     * Creates a user-made pack with a ugc_ identifier, the placeholder publisher, empty contact
     * and website fields and this app's package name. totalSize is a fixed 1024 whatever stickers
     * are passed.
     */
    public StickerPack(String name, String trayImageFile, List<Sticker> stickers) {
        this.identifier = "ugc_" + UUID.randomUUID().toString();
        this.name = name;
        this.publisher = "TAP VIEW MORE ⬇️";
        this.trayImageFile = trayImageFile;
        this.publisherEmail = "";
        this.publisherWebsite = "";
        this.privacyPolicyWebsite = "";
        this.licenseAgreementWebsite = "";
        this.pkgName = AppContext.get().getPackageName();
        this.iosAppStoreLink = AppStoreLink.getStoreUrl(ServiceLocator.get(StickerConfig.class).getId());
        this.stickers = stickers;
        this.totalSize = 1024L;
        // This line must come after pkgName is assigned, because getKey returns pkgName; placed
        // earlier, it would pass a null key.
        this.androidPlayStoreLink = StoreHelper.builder().setPackage(AppContext.get().getPackageName()).setType("pack").setKey(this.getKey()).setTag("pack_return").build();
        this.isWhitelisted = true;
    }

    /**
     * Same as the three-argument constructor, except that isGallery true gives a gallery_
     * identifier.
     */
    public StickerPack(String name, String trayImageFile, List<Sticker> stickers, boolean isGallery) {
        if (isGallery) {
            this.identifier = "gallery_" + UUID.randomUUID().toString();
        } else {
            this.identifier = "ugc_" + UUID.randomUUID().toString();
        }

        this.name = name;
        this.publisher = "TAP VIEW MORE ⬇️";
        this.trayImageFile = trayImageFile;
        this.publisherEmail = "";
        this.publisherWebsite = "";
        this.privacyPolicyWebsite = "";
        this.licenseAgreementWebsite = "";
        this.pkgName = AppContext.get().getPackageName();
        this.iosAppStoreLink = AppStoreLink.getStoreUrl(ServiceLocator.get(StickerConfig.class).getId());
        this.stickers = stickers;
        this.totalSize = 1024L;
        this.androidPlayStoreLink = StoreHelper.builder().setPackage(AppContext.get().getPackageName()).setType("pack").setKey(this.getKey()).setTag("pack_return").build();
        this.isWhitelisted = true;
    }

    public String getAndroidPlayStoreLink() {
        return this.androidPlayStoreLink;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public Extras getExtras() {
        return this.mExtras;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getImageDataVersion() {
        return this.imageDataVersion;
    }

    public String getIosAppStoreLink() {
        return this.iosAppStoreLink;
    }

    /**
     * Returns the raw pkgName, without the PackOnlineInfo lookup that getPkgName does; the UGC
     * constructors use it as the store link key.
     */
    public String getKey() {
        return this.pkgName;
    }

    public String getLicenseAgreementWebsite() {
        return this.licenseAgreementWebsite;
    }

    public String getName() {
        return this.name;
    }

    public String getPrivacyPolicyWebsite() {
        return this.privacyPolicyWebsite;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public String getPublisherEmail() {
        return this.publisherEmail;
    }

    public String getPublisherWebsite() {
        return this.publisherWebsite;
    }

    public List<Sticker> getStickers() {
        return this.stickers;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public String getTrayImageFile() {
        return this.trayImageFile;
    }

    /**
     * Only the ugc_ prefix is checked, so gallery_ and every other identifier give DEFAULT; an
     * exception from the check yields UNKNOW.
     */
    public String getType() {
        try {
            return StringUtils.startsWith(this.identifier, "ugc_") ? "UGC" : "DEFAULT";
        } catch (Exception e) {
            return "UNKNOW";
        }
    }

    public boolean isAnimatedStickerPack() {
        return this.animatedStickerPack;
    }

    public boolean isAvoidCache() {
        return this.avoidCache;
    }

    public boolean isCloudPack() {
        return this.isCloudPack;
    }

    public boolean isUploaded() {
        return this.isUploaded;
    }

    public boolean isWhitelisted() {
        return this.isWhitelisted;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setAnimatedStickerPack(boolean animatedStickerPack) {
        this.animatedStickerPack = animatedStickerPack;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvoidCache(boolean avoidCache) {
        this.avoidCache = avoidCache;
    }

    public void setCloudPack(boolean cloudPack) {
        this.isCloudPack = cloudPack;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setImageDataVersion(String imageDataVersion) {
        this.imageDataVersion = imageDataVersion;
    }

    public void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }

    public void setIsWhitelisted(boolean whitelisted) {
        this.isWhitelisted = whitelisted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * This overrides the sum from setStickers until the next setStickers call recomputes it.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setTrayImageFile(String trayImageFile) {
        this.trayImageFile = trayImageFile;
    }

    public void setUploaded(boolean uploaded) {
        this.isUploaded = uploaded;
    }

    @Override
    public String toString() {
        // Lists every field except avatar and mExtras.
        return "StickerPack{identifier='" + this.identifier + '\'' + ", name='" + this.name + '\'' + ", publisher='" + this.publisher + '\'' + ", trayImageFile='" + this.trayImageFile + '\'' + ", imageDataVersion='" + this.imageDataVersion + '\'' + ", avoidCache='" + this.avoidCache + '\'' + ", publisherEmail='" + this.publisherEmail + '\'' + ", publisherWebsite='" + this.publisherWebsite + '\'' + ", privacyPolicyWebsite='" + this.privacyPolicyWebsite + '\'' + ", licenseAgreementWebsite='" + this.licenseAgreementWebsite + '\'' + ", pkgName='" + this.pkgName + '\'' + ", iosAppStoreLink='" + this.iosAppStoreLink + '\'' + ", stickers=" + this.stickers + ", totalSize=" + this.totalSize + ", androidPlayStoreLink='" + this.androidPlayStoreLink + '\'' + ", isWhitelisted=" + this.isWhitelisted + ", isCloudPack=" + this.isCloudPack + ", isUploaded=" + this.isUploaded + ", animatedStickerPack=" + this.animatedStickerPack + '}';
    }
}
