/*
 * Wraps one shared Gson instance, which can be reused across threads, so JSON parsing gives null
 * for malformed text instead of throwing; both overloads follow that rule.
 */
package com.torbelor.shypark.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * 解析JSON，格式不对时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * For generic targets such as lists, where a Class object can't carry the element type.
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
