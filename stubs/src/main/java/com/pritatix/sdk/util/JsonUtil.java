package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): JSON to and from text,
 * handed on to Gson.
 */
public class JsonUtil {

    /**
     * Reads numbers in untyped values as Long when whole ("0" stays 0, not 0.0), else Double.
     */
    private static final Gson READER = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private static final JsonUtil NO_CODE = new JsonUtil(new GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .create());

    private final Gson gson;

    private JsonUtil(Gson gson) {
        this.gson = gson;
    }

    /**
     * The writer that keeps null values (a null map value is written as null, so the key stays)
     * and does not escape HTML characters such as '=' or '&'.
     */
    public static JsonUtil getInstanceNoCode() {
        return NO_CODE;
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * The JSON object in text as a Map (nested objects as Maps, arrays as Lists); null when the
     * text is null or not a JSON object.
     */
    public static Map<String, Object> fromJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                return null;
            }
            return READER.fromJson(element, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
