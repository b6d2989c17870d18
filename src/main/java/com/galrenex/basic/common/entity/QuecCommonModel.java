/*
 * Builds a JSON object with Gson through chained with* calls, optionally nested under one outer
 * key, and reads fields back through org.json. The with* calls fill the inner object, while
 * toString, toJsonObject and toJsonArray use the outer wrapper when one exists. The opt* readers
 * serialize and reparse the model, so they see its outermost level.
 */
package com.galrenex.basic.common.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galrenex.basic.queclog.QLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuecCommonModel {
    /**
     * Outer wrapper holding mJsonObject under a single key; stays null when the no-argument
     * constructor is used.
     */
    private JsonObject mJson;
    private JsonObject mJsonObject;
    private JsonArray mJsonArray;

    public QuecCommonModel() {
        mJsonObject = new JsonObject();
    }

    /**
     * Example: new QuecCommonModel("data").withNumber("id", 1) serializes as {"data":{"id":1}},
     * because the wrapper keeps a reference to the inner object that is filled later.
     */
    public QuecCommonModel(String key) {
        mJson = new JsonObject();
        mJsonObject = new JsonObject();
        mJson.add(key, mJsonObject);
    }

    /**
     * Writes into the inner object, never the wrapper, and returns this for chaining; a repeated
     * key replaces the earlier value.
     */
    public QuecCommonModel withString(String key, String value) {
        mJsonObject.addProperty(key, value);
        return this;
    }

    public QuecCommonModel withNumber(String key, Number number) {
        mJsonObject.addProperty(key, number);
        return this;
    }

    public QuecCommonModel withBoolean(String key, Boolean flag) {
        mJsonObject.addProperty(key, flag);
        return this;
    }

    public QuecCommonModel withCharacter(String key, Character c) {
        mJsonObject.addProperty(key, c);
        return this;
    }

    public QuecCommonModel withJsonElement(String key, JsonElement jsonElement) {
        mJsonObject.add(key, jsonElement);
        return this;
    }

    @Override
    public String toString() {
        if (mJson != null) {
            return mJson.toString();
        } else {
            return mJsonObject.toString();
        }
    }

    public JsonObject toJsonObject() {
        if (mJson != null) {
            return mJson;
        } else {
            return mJsonObject;
        }
    }

    public void setJsonArray(JsonArray mJsonArray) {
        this.mJsonArray = mJsonArray;
    }

    /**
     * Creates an empty array on the first call so that toJsonArray has a target to append to.
     */
    public  JsonArray getJsonArray() {
        if (mJsonArray == null) {
            mJsonArray = new JsonArray();
        }
        return mJsonArray;
    }

    /**
     * Appends another reference to the current object on each call, so two calls give two entries
     * that both reflect later edits.
     */
    public JsonArray toJsonArray() {
        getJsonArray();
        if (mJson != null) {
            mJsonArray.add(mJson);
        } else {
            mJsonArray.add(mJsonObject);
        }
        return mJsonArray;
    }

    /**
     * Returns an empty string until the array exists through setJsonArray, getJsonArray or
     * toJsonArray.
     */
    public String toJsonArrayString() {
        if(mJsonArray == null) {
            return "";
        }

        return mJsonArray.toString();
    }

    /**
     * Parses toString again on every call; with a wrapper key, name is matched at the outer level,
     * so optString("data") returns the nested object's text. A missing name gives an empty string.
     */
    public String optString(String name) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(toString());
        } catch (JSONException e) {
            QLog.e(e.getMessage());
        }
        return jsonObject.optString(name);
    }

    public boolean optBoolean(String name) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(toString());
        } catch (JSONException e) {
            QLog.e(e.getMessage());
        }
        return jsonObject.optBoolean(name);
    }

    public double optDouble(String name) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(toString());
        } catch (JSONException e) {
            QLog.e(e.getMessage());
        }
        return jsonObject.optDouble(name);
    }

    public int optInt(String name) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(toString());
        } catch (JSONException e) {
            QLog.e(e.getMessage());
        }
        return jsonObject.optInt(name);
    }

    public long optLong(String name) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(toString());
        } catch (JSONException e) {
            QLog.e(e.getMessage());
        }
        return jsonObject.optLong(name);
    }

    public JSONArray optJSONArray(String name) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(toString());
        } catch (JSONException e) {
            QLog.e(e.getMessage());
        }
        return jsonObject.optJSONArray(name);
    }

    public JSONObject optJSONObject(String name) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(toString());
        } catch (JSONException e) {
        }
        return jsonObject.optJSONObject(name);
    }
}
