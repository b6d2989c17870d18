package com.galrenex.app.device.utils;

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

@SuppressWarnings( "unused" )
public final class JsonUtils {
    /**
     * One shared Gson instance; Gson is thread-safe, so all static helpers reuse it.
     */
    private static final Gson GSON = new Gson();
    private static final JsonParser JSON_PARSER = new JsonParser();

    private JsonUtils() {
        // Static-only holder; throwing here also blocks construction through reflection.
        throw new AssertionError();
    }

    /**
     * Object to Json
     *
     * @param obj json object
     * @return json string
     */
    public static String toJsonString(Object obj) {
        return GSON.toJson(obj);
    }

    public static String toJsonString(Object obj, Type type) {
        return GSON.toJson(obj, type);
    }


    /**
     * Json to bean
     *
     * @param jsonString json string
     * @return Object object
     */
    public static Object fromJsonString(String jsonString) {
        // Target type Object lets Gson choose the shape: objects become maps, arrays become lists,
        // and every JSON number becomes a Double.
        return GSON.fromJson(jsonString, Object.class);
    }

    /**
     * Json to bean
     *
     * @param jsonString json string
     * @param type       type
     * @return object
     */
    public static <T> T fromJsonString(String jsonString, Type type) {
        return GSON.fromJson(jsonString, type);
    }

    /**
     * Map to bean
     *
     * @param map  map
     * @param type bean class
     * @return bean
     */
    public static <T> T fromMap(Map<String, Object> map, Class<T> type) {
        // Round-trips through a JSON string, so map keys must match the bean's field names; values
        // Gson cannot coerce make it throw.
        return GSON.fromJson(GSON.toJson(map), type);
    }

    /**
     * Object to map
     *
     * @param object object
     * @return map
     */
    public static Map<String, Object> toMap(Object object) {
        // A raw Map.class target turns numbers into Double, so an int field of 3 comes back as
        // 3.0.
        return GSON.fromJson(GSON.toJson(object), Map.class);
    }

    /**
     * @param object object
     * @return map<String,String>
     */
    public static Map<String, String> toMapString(Object object) {
        // Values are read as String; nested objects or arrays in the source make Gson throw
        // instead of flattening them.
        return new Gson().fromJson(GSON.toJson(object), new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    /**
     * @param jsonString json
     * @return JsonObject object
     */
    public static JsonObject toJsonObject(String jsonString) throws JsonSyntaxException, IllegalStateException {
        // getAsJsonObject throws IllegalStateException when the parsed root is an array or a
        // primitive.
        return JSON_PARSER.parse(jsonString).getAsJsonObject();
    }

    /**
     * @param jsonString json
     * @return JsonArray object
     */
    public static JsonArray toJsonArray(String jsonString) throws JsonSyntaxException, IllegalStateException {
        return JSON_PARSER.parse(jsonString).getAsJsonArray();
    }

    /**
     * @param jsonString json
     * @return JsonElement
     */
    public static JsonElement toJsonElement(String jsonString) throws JsonSyntaxException, IllegalStateException {
        return JSON_PARSER.parse(jsonString);
    }

    /**
     * @param jsonString json
     * @return JsonElement
     */
    public static JsonElement jsonElementFrom(String jsonString) {
        return JSON_PARSER.parse(jsonString);
    }


    /**
     * Returns false only for a valid non-object root; malformed text still throws
     * JsonSyntaxException to the caller.
     */
    public static boolean isJsonObject(String json) {
        try {
            final JsonObject jsonObject = toJsonObject(json);
            return jsonObject.isJsonObject();
        } catch (final IllegalStateException e) {
            return false;
        }
    }


    /**
     * Same rule as isJsonObject: malformed text is not caught here, only a root of the wrong kind.
     */
    public static boolean isJsonArray(String json) {
        try {
            final JsonArray jsonArray = toJsonArray(json);
            return jsonArray.isJsonArray();
        } catch (final IllegalStateException e) {
            return false;
        }
    }

}
