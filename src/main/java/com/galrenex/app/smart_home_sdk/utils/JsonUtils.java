/*
 * Converts between Java objects, JSON text, maps and Gson tree elements. It uses one shared Gson
 * and one shared JsonParser, both built once when the class loads. The map conversions serialize
 * to JSON text first and then parse that text into the target type. The two checks parse the input
 * and report a root of the wrong kind as false.
 */
package com.galrenex.app.smart_home_sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class JsonUtils {

    private static final Gson GSON;

    private static final JsonParser JSON_PARSER;

    static {
        GSON = new Gson();
        JSON_PARSER = new JsonParser();
    }

    private JsonUtils() {
        // Throwing here stops instances from being created even through reflection.
        throw new AssertionError();
    }

    public static String toJsonString(Object obj) {
        return GSON.toJson(obj);
    }

    public static String toJsonString(Object obj, Type type) {
        return GSON.toJson(obj, type);
    }

    public static Object fromJsonString(String jsonString) {
        return GSON.fromJson(jsonString, Object.class);
    }


    public static <T> T fromJsonString(String jsonString, Type type) {
        return GSON.fromJson(jsonString, type);
    }

    /**
     * The map is written to JSON and read back into cls, so its keys must match the field names;
     * Gson ignores keys with no matching field.
     */
    public static <T> T fromMap(Map<String, Object> map, Class<T> cls) {
        return GSON.fromJson(GSON.toJson(map), cls);
    }

    public static Map<String, Object> toMap(Object obj) {
        // Bound as a raw Map, JSON numbers come back as Double, so a field holding 1 reads as 1.0.
        return GSON.fromJson(GSON.toJson(obj), Map.class);
    }

    public static Map<String, String> toMapString(Object obj) {
        // The anonymous TypeToken subclass captures HashMap<String, String> as the target type, so
        // nested objects or arrays in the serialized form cannot bind as strings.
        return new Gson().fromJson(GSON.toJson(obj), new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    public static JsonObject toJsonObject(final String jsonString) throws JsonSyntaxException, IllegalStateException {
        JsonElement jsonObject = JSON_PARSER.parse(jsonString);
        // getAsJsonObject throws IllegalStateException when the root is not an object, for example
        // for "[1]".
        return jsonObject.getAsJsonObject();
    }

    public static JsonArray toJsonArray(final String jsonString) throws JsonSyntaxException, IllegalStateException {
        JsonElement jsonObject = JSON_PARSER.parse(jsonString);
        return jsonObject.getAsJsonArray();
    }

    public static JsonElement toJsonElement(final String jsonString) throws JsonSyntaxException, IllegalStateException {
        return JSON_PARSER.parse(jsonString);
    }

    public static JsonElement jsonElementFrom(String jsonString) {
        return JSON_PARSER.parse(jsonString);
    }

    public static boolean isJsonObject(String jsonString) {
        try {
            // The catch turns a root of another kind, such as an array, into false, so a
            // successful parse always returns true here.
            return toJsonObject(jsonString).isJsonObject();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static boolean isJsonArray(String jsonString) {
        try {
            return toJsonArray(jsonString).isJsonArray();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
