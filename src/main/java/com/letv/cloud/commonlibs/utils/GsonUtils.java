package com.letv.cloud.commonlibs.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * JSON to object mapping through Gson.
 */
public class GsonUtils {

    /**
     * Gson is thread-safe, so one shared instance serves every call.
     */
    private static final Gson GSON = new Gson();

    /** The object read from the JSON text, or null when the text doesn't hold one of that class. */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
