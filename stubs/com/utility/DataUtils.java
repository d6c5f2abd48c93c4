// Stand-in for the com.utility library's DataUtils (not served by any registry): Gson parsing, null on bad input.
package com.utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DataUtils {
    private static final Gson GSON = new Gson();

    public static <T> T parserObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    public static <T> List<T> getListData(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }
}
