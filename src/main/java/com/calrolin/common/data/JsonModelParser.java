package com.calrolin.common.data;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * Gson-backed JSON models. A model class that extends this one gets {@link #supplyModel} called
 * with the parsed JSON object after Gson has filled its fields, so it can read what Gson skips.
 * Models are Serializable, so they can travel as intent extras.
 */
public class JsonModelParser implements Serializable {
    private static final String TAG = "JsonModelParser";
    private static final Gson GSON = new Gson();

    public JsonModelParser() {
    }

    /**
     * Called after Gson parsing with the same JSON object. The default reads nothing.
     */
    protected void supplyModel(JSONObject json) throws Exception {
    }

    /**
     * Returns null for empty or unparsable JSON.
     */
    public static <T> T createModel(String json, Class<T> clazz) {
        return createModel(json, clazz, GSON);
    }

    public static <T> T createModel(String json, Class<T> clazz, Gson gson) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            return parseObject(new JSONObject(json), clazz, gson == null ? GSON : gson);
        } catch (Throwable e) {
            Logger.e(TAG, "createModel: " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Parses a JSON array. Entries that fail to parse are left out; empty or unparsable JSON gives
     * an empty list.
     */
    public static <T> List<T> createModels(String json, Class<T> clazz) {
        return createModels(json, clazz, GSON);
    }

    public static <T> List<T> createModels(String json, Class<T> clazz, Gson gson) {
        List<T> models = new ArrayList<>();
        if (TextUtils.isEmpty(json) || clazz == null) {
            return models;
        }
        Gson parser = gson == null ? GSON : gson;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                try {
                    T model = parseObject(item, clazz, parser);
                    if (model != null) {
                        models.add(model);
                    }
                } catch (Throwable e) {
                    Logger.e(TAG, "createModels: item " + i, e);
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, "createModels: " + clazz.getSimpleName(), e);
        }
        return models;
    }

    public static String model2Json(Object model) {
        return model == null ? null : GSON.toJson(model);
    }

    public static String models2Json(List<?> models) {
        return GSON.toJson(models == null ? new ArrayList<>() : models);
    }

    private static <T> T parseObject(JSONObject json, Class<T> clazz, Gson gson) throws Exception {
        T model = gson.fromJson(json.toString(), clazz);
        if (model instanceof JsonModelParser) {
            ((JsonModelParser) model).supplyModel(json);
        }
        return model;
    }
}
