/*
 * Sticker carries one sticker's data between three forms: a contents.json entry read by fromJson,
 * a Parcel written by writeToParcel and read back through CREATOR and the protected constructor,
 * and direct field access. The parcel holds imageFileName, emojis and size in that order, and both
 * sides must keep the same order.
 */
package com.bratelio.sticker.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker of a local pack: its image file name, emojis and byte size. The JSON form is the
 * WhatsApp contents.json entry ("image_file", "emojis"). Extras are neither parcelled nor saved.
 */
public class Sticker implements Parcelable {
    public String imageFileName;
    public List<String> emojis;
    /**
     * Not read from JSON or set by either public constructor, so it stays 0 until setSize is
     * called.
     */
    public long size;
    private transient Extras extras = new Extras();

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    /**
     * Starts with an empty, mutable list rather than null, so callers of getEmojis can add to it.
     */
    public Sticker(String imageFileName) {
        this(imageFileName, new ArrayList<>());
    }

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one side alone
     * shifts every later value.
     */
    protected Sticker(Parcel in) {
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
        size = in.readLong();
    }

    /**
     * Throws when "image_file" is missing, so the caller can drop the entry.
     */
    public static Sticker fromJson(JSONObject json) throws Exception {
        String file = json.getString("image_file");
        List<String> emojis = new ArrayList<>();
        // optJSONArray gives null when "emojis" is missing or is not an array, which leaves the
        // sticker with an empty emoji list.
        JSONArray array = json.optJSONArray("emojis");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String emoji = array.optString(i);
                // Empty entries are skipped, so the list holds only non-empty strings.
                if (emoji != null && !emoji.isEmpty()) {
                    emojis.add(emoji);
                }
            }
        }
        return new Sticker(file, emojis);
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Recreates Extras when the field is null, so callers never get null back.
     */
    public Extras getExtras() {
        if (extras == null) {
            extras = new Extras();
        }
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Sticker(Parcel) constructor, which reads these three values
        // in this order.
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }

    @Override
    public String toString() {
        return "Sticker{imageFileName='" + imageFileName + "', emojis=" + emojis + ", size=" + size + '}';
    }
}
