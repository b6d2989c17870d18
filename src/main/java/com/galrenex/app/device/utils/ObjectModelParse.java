/*
 * Turns a product's model JSON into lists of ModelBasic, TSLEvent and TSLService.
 * buildModelListContent(JSONObject) reads the "properties" array and passes each item to a builder
 * chosen by its dataType. Every builder first fills the shared fields through setJsonContent and
 * then adds its own specs. STRUCT items and arrays of STRUCT recurse back into
 * buildModelListContent(JSONArray), so nesting of any depth is walked. Events and services are not
 * built by hand; Gson deserializes them whole.
 */
package com.galrenex.app.device.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrenex.app.device.bean.ArraySpecs;
import com.galrenex.app.device.bean.ArrayStructSpecs;
import com.galrenex.app.device.bean.BooleanSpecs;
import com.galrenex.app.device.bean.ModelBasic;
import com.galrenex.app.device.bean.NumSpecs;
import com.galrenex.app.device.bean.TSLEvent;
import com.galrenex.app.device.bean.TSLService;
import com.galrenex.app.device.bean.TextSpecs;
import com.galrenex.basic.common.entity.QuecBaseModel;
import com.galrenex.basic.queclog.QLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectModelParse {
    private  static final String TAG = "ObjectModelParse";

    /**
     * Copies the fields common to every item. id, name, code and dataType are required, and a
     * missing one throws JSONException. sort, subType, type and desc are set only when present, so
     * otherwise the model keeps whatever values it already holds.
     */
    private static void setJsonContent(ModelBasic<? extends QuecBaseModel> child, JSONObject specsObject) throws JSONException {
        child.setId(specsObject.getInt("id"));
        child.setName(specsObject.getString("name"));
        child.setCode(specsObject.getString("code"));
        child.setDataType(specsObject.getString("dataType"));
        if (specsObject.has("sort")) {
            child.setSort(specsObject.getInt("sort"));
        }
        if (specsObject.has("subType")) {
            child.setSubType(specsObject.getString("subType"));
        }
        if (specsObject.has("type")) {
            child.setType(specsObject.getString("type"));
        }
        if (specsObject.has("desc")) {
            child.setDesc(specsObject.getString("desc"));
        }
    }


    /**
     * Used for INT, FLOAT and DOUBLE alike. The specs object must hold max, min and step, which
     * are read as strings, and unit falls back to "" when absent. The result is a one-element
     * specs list.
     */
    private static ModelBasic<? extends QuecBaseModel> buildNumChild(JSONObject itemObject) throws JSONException {
        ModelBasic<NumSpecs> child = new ModelBasic<>();
        List<NumSpecs> numSpecsList = new ArrayList<>();
        setJsonContent(child, itemObject);
        JSONObject specsObject = itemObject.getJSONObject("specs");
        NumSpecs numSpecs = new NumSpecs();
        numSpecs.setMax(specsObject.getString("max"));
        numSpecs.setMin(specsObject.getString("min"));
        if (specsObject.has("unit")) {
            numSpecs.setUnit(specsObject.getString("unit"));
        } else {
            numSpecs.setUnit("");
        }
        numSpecs.setStep(specsObject.getString("step"));
        numSpecsList.add(numSpecs);
        child.setSpecs(numSpecsList);
        return child;
    }

    /**
     * The specs object must hold length. The single TextSpecs is wrapped in a list so that specs
     * has the same list shape as in the other builders.
     */
    private static ModelBasic<TextSpecs> buildTextChild(JSONObject itemObject) throws JSONException {
        ModelBasic<TextSpecs> child = new ModelBasic<>();
        List<TextSpecs> textSpecsList = new ArrayList<>();
        setJsonContent(child, itemObject);
        JSONObject specsObject = itemObject.getJSONObject("specs");
        TextSpecs textSpecs = new TextSpecs();
        textSpecs.setLength(specsObject.getString("length"));
        textSpecsList.add(textSpecs);
        child.setSpecs(textSpecsList);
        return child;
    }

    private static ModelBasic<BooleanSpecs> buildBooleanChild(JSONObject itemObject) throws JSONException {
        ModelBasic<BooleanSpecs> child = new ModelBasic<>();
        List<BooleanSpecs> booleanSpecsList = new ArrayList<>();
        setJsonContent(child, itemObject);
        // For BOOL and ENUM the specs value is an array, not an object, so it is reserialized and
        // handed to Gson to produce one BooleanSpecs per entry.
        JSONArray specsObject = itemObject.getJSONArray("specs");
        Type structListType = new TypeToken<List<BooleanSpecs>>() { }.getType();
        booleanSpecsList.addAll(new Gson().fromJson(specsObject.toString(), structListType));
        child.setSpecs(booleanSpecsList);
        return child;
    }

    /**
     * DATE items carry only the shared fields; no specs are read or set.
     */
    private static ModelBasic<? extends QuecBaseModel> buildDateChild(JSONObject itemObject) throws JSONException {
        ModelBasic<? extends QuecBaseModel> child = new ModelBasic<>();
        setJsonContent(child, itemObject);
        return child;
    }

    private static ModelBasic buildStructChild(JSONObject itemObject) throws JSONException {
        ModelBasic child = new ModelBasic<>();
        setJsonContent(child, itemObject);
        // The nested "specs" array is parsed with the same dispatch as the top level, and an empty
        // array gives an empty list.
        List<ModelBasic> specs = buildModelListContent(itemObject.getJSONArray("specs"));
        if (specs != null) {
            child.setSpecs(specs);
        }
        return child;
    }

    private static ModelBasic buildArrayChild(JSONObject itemObject) throws JSONException {
        ModelBasic child = new ModelBasic<>();
        setJsonContent(child, itemObject);
        JSONObject specsObject = itemObject.getJSONObject("specs");
        String dataType = specsObject.getString("dataType");
        // The element type inside specs decides the shape. For a plain element type, e.g.
        // {"dataType":"INT","size":"5","numberSpecs":{"max":"10"}}, one ArraySpecs gets size "5"
        // and max "10". min and step become "" because optString yields an empty string for
        // missing keys.
        if (!dataType.equals("STRUCT")) {
            List<ArraySpecs> arraySpecsList = new ArrayList<>();
            ArraySpecs arraySpecs = new ArraySpecs();
            arraySpecs.setSize(specsObject.getString("size"));
            arraySpecs.setDataType(dataType);
            if( specsObject.has("numberSpecs")){
                JSONObject jsonObject = specsObject.getJSONObject("numberSpecs");
                arraySpecs.max = jsonObject.optString("max");
                arraySpecs.min = jsonObject.optString("min");
                arraySpecs.step = jsonObject.optString("step");
            }

            arraySpecsList.add(arraySpecs);
            child.setSpecs(arraySpecsList);
            return child;
        } else {
            // For arrays of STRUCT, the element fields come from specs.specs through recursion.
            // They are attached only when at least one was built.
            ArrayStructSpecs arrayStructSpecs = new ArrayStructSpecs<>();
            arrayStructSpecs.setDataType(dataType);
            arrayStructSpecs.setSize(specsObject.getString("size"));
            List<ModelBasic> modelBasicList = buildModelListContent(specsObject.getJSONArray("specs"));
            if (modelBasicList != null && modelBasicList.size() > 0) {
                arrayStructSpecs.setSpecs(modelBasicList);
            }
            List<ArrayStructSpecs> arrayStructSpecsList = new ArrayList<>();
            arrayStructSpecsList.add(arrayStructSpecs);
            child.setSpecs(arrayStructSpecsList);
            return child;
        }
    }


    /**
     * Parses items in order, and a null array gives an empty list. INT, FLOAT and DOUBLE share the
     * numeric builder, and BOOL and ENUM share the array-of-specs builder. RAW items are skipped,
     * so they never appear in the result.
     */
    public static List<ModelBasic> buildModelListContent(JSONArray propertiesArray) throws JSONException {
        List<ModelBasic> modelList = new ArrayList<>();
        if (propertiesArray != null) {
            for (int i = 0; i < propertiesArray.length(); i++) {
                JSONObject propertiesItem = propertiesArray.getJSONObject(i);
                ModelBasic child;
                String dataType = propertiesItem.getString("dataType");
                switch (dataType) {
                    case "STRUCT":
                        child = buildStructChild(propertiesItem);
                        modelList.add(child);
                        break;
                    case "INT":
                        child = buildNumChild(propertiesItem);
                        modelList.add(child);
                        break;
                    case "FLOAT":
                        child = buildNumChild(propertiesItem);
                        modelList.add(child);
                        break;
                    case "DOUBLE":
                        child = buildNumChild(propertiesItem);
                        modelList.add(child);
                        break;
                    case "TEXT":
                        child = buildTextChild(propertiesItem);
                        modelList.add(child);
                        break;
                    case "DATE":
                        child = buildDateChild(propertiesItem);
                        modelList.add(child);
                        break;
                    case "BOOL":
                    case "ENUM":
                        child = buildBooleanChild(propertiesItem);
                        modelList.add(child);
                        break;
                    case "ARRAY":
                        child = buildArrayChild(propertiesItem);
                        modelList.add(child);
                        break;
                    case "RAW":
                        break;
                    default:
                        // An unknown dataType, even inside a nested struct, aborts the whole parse
                        // instead of skipping the item.
                        throw new IllegalStateException("Unexpected value: " + dataType);
                }
            }
        }

        return modelList;
    }


    /**
     * Never returns null. Any exception is logged and swallowed, including JSONException and the
     * IllegalStateException for an unknown dataType. addAll runs only after the full array has
     * parsed, so one bad item yields an empty list rather than a partial one.
     */
    public static List<ModelBasic> buildModelListContent(JSONObject dataObject) {
        List<ModelBasic> modelList = new ArrayList<>();
        try {
            JSONArray propertiesArray = dataObject.optJSONArray("properties");
            if (propertiesArray != null && propertiesArray.length() > 0) {
                modelList.addAll(buildModelListContent(propertiesArray));
            }
        } catch (Exception e) {
            QLog.e(TAG, e);
        }
        return modelList;
    }

    public static List<TSLEvent> buildEventListContent(JSONObject dataObject) {
        List<TSLEvent> modelList = new ArrayList<>();
        // A missing or empty "events" array gives an empty list. Unlike properties, nothing here
        // catches errors, so a Gson failure on the entries reaches the caller.
        JSONArray modelArray = dataObject.optJSONArray("events");
        if (modelArray != null && modelArray.length() > 0) {
            Type eventListType = new TypeToken<List<TSLEvent>>() { }.getType();
            modelList.addAll(new Gson().fromJson(modelArray.toString(), eventListType));
        }
        return modelList;
    }

    public static List<TSLService> buildServiceListContent(JSONObject dataObject) {
        List<TSLService> modelList = new ArrayList<>();
        // Same as buildEventListContent, but for the "services" array and TSLService.
        JSONArray modelArray = dataObject.optJSONArray("services");
        if (modelArray != null && modelArray.length() > 0) {
            Type serviceListType = new TypeToken<List<TSLService>>() { }.getType();
            modelList.addAll(new Gson().fromJson(modelArray.toString(), serviceListType));
        }
        return modelList;
    }
}
