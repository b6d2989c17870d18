/*
 * Combines thing-model definitions with reported business values into QuecProductTSLPropertyModel
 * objects. combineListToModelBridgeBasic matches each value to its definition by code and builds a
 * model with that value; it then builds value-less models for the definitions no value matched.
 * convertToModelBridgeBasic fills a model's specs and value according to its data type, and for
 * STRUCT it recurses once per field. The smaller helpers narrow spec lists, parse JSON values and
 * drop definitions that already have a value.
 */
package com.galrenex.app.device.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.galrenex.app.device.bean.ArraySpecs;
import com.galrenex.app.device.bean.ArrayStructSpecs;
import com.galrenex.app.device.bean.BusinessSpecTypeValue;
import com.galrenex.app.device.bean.BusinessValue;
import com.galrenex.app.device.bean.ModelBasic;
import com.galrenex.app.device.bean.NumSpecs;
import com.galrenex.app.device.bean.QuecProductTSLPropertyModel;
import com.galrenex.app.device.bean.TextSpecs;
import com.galrenex.basic.common.utils.QuecGsonUtil;
import com.galrenex.basic.queclog.QLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataConvertUtils {
    private static final String TAG = "DateConvertUtils";


    /**
     * 合并值以及模型为一个模型
     */
    public static List<QuecProductTSLPropertyModel> combineListToModelBridgeBasic(List<ModelBasic> resultList, List<BusinessValue> valueList) throws JSONException {
        // Output order: first the valued models in valueList order, then the definitions with no
        // value in resultList order.
        List<QuecProductTSLPropertyModel> quecProductTSLPropertyItemBeans = new ArrayList<>();
        //先遍历resultList
        Map<String, ModelBasic> modelBasicHashMap = new HashMap<>();
        //数据填充
        for (ModelBasic modelBasic : resultList) {
            // If two definitions share a code, the later one replaces the earlier, so values match
            // only that later one.
            modelBasicHashMap.put(modelBasic.getCode(), modelBasic);
        }
        for (BusinessValue value : valueList
        ) {
            String dataType = value.getDataType();
            // A value whose code matches no definition is skipped; two values with the same code
            // each give their own model.
            ModelBasic modelBasic = modelBasicHashMap.get(value.getResourceCode());
            int index = resultList.indexOf(modelBasic);
            if (modelBasic != null) {
                QuecProductTSLPropertyModel quecProductTSLPropertyItemBean = new QuecProductTSLPropertyModel();
                quecProductTSLPropertyItemBean.setId(modelBasic.getId());
                quecProductTSLPropertyItemBean.setCode(modelBasic.getCode());
                quecProductTSLPropertyItemBean.setName(modelBasic.getName());
                quecProductTSLPropertyItemBean.setSubType(modelBasic.getSubType());
                quecProductTSLPropertyItemBean.setDataType(modelBasic.getDataType());
                quecProductTSLPropertyItemBean.setSort(modelBasic.getSort());
                quecProductTSLPropertyItemBean.setSpecs(modelBasic.getSpecs());
                QuecProductTSLPropertyModel productTSLPropertyItemBean = convertToModelBridgeBasic(value, quecProductTSLPropertyItemBean, modelBasic, quecProductTSLPropertyItemBean.getDataType(), null);
                if(productTSLPropertyItemBean != null){
                    quecProductTSLPropertyItemBeans.add(productTSLPropertyItemBean);
                }
            }
        }

        // filterCode removes items in place, so it is given a copy and the caller's resultList is
        // left intact.
        List<ModelBasic> newCopyList = new ArrayList<>();
        newCopyList.addAll(resultList);
        Log.d(TAG, "newCopyList s1--:" + newCopyList.size());

        // Any definition whose code appears in valueList is removed here, so a property is not
        // listed twice.
        filterCode(valueList, newCopyList);
        for (ModelBasic modelBasic : newCopyList
        ) {
            String dataType = modelBasic.getDataType();
            QuecProductTSLPropertyModel quecProductTSLPropertyItemBean = new QuecProductTSLPropertyModel();
            quecProductTSLPropertyItemBean.setId(modelBasic.getId());
            quecProductTSLPropertyItemBean.setCode(modelBasic.getCode());
            quecProductTSLPropertyItemBean.setName(modelBasic.getName());
            quecProductTSLPropertyItemBean.setSubType(modelBasic.getSubType());
            quecProductTSLPropertyItemBean.setDataType(modelBasic.getDataType());
            quecProductTSLPropertyItemBean.setSort(modelBasic.getSort());
            quecProductTSLPropertyItemBean.setSpecs(modelBasic.getSpecs());
            // Called with no value, so these models carry specs but no attribute value.
            QuecProductTSLPropertyModel productTSLPropertyItemBean = convertToModelBridgeBasic(null, quecProductTSLPropertyItemBean, modelBasic, dataType, null);
            quecProductTSLPropertyItemBeans.add(productTSLPropertyItemBean);
        }

        return quecProductTSLPropertyItemBeans;
    }


    /**
     * For NumSpecs, the object is turned into JSON, read back as one bean and wrapped in a
     * one-element list. Any other class is read as a JSON list of that class.
     */
    public static <T> List<T> convertListSpecsBean(Class<T> clazz, Object name) {
        if (clazz == NumSpecs.class){
            String string = QuecGsonUtil.INSTANCE.gsonString(name);
            List<T> t = new ArrayList<>();
            t.add(QuecGsonUtil.INSTANCE.gsonToBean(string,clazz));
            return  t;
        }
        String string = QuecGsonUtil.INSTANCE.gsonString(name);
        return QuecGsonUtil.INSTANCE.gsonTolist(string,clazz);
    }

    /**
     * Fills model in place and returns the same instance. If anything throws, for example an empty
     * spec list, a spec of another class, or a null dataType in the switch, the error is only
     * logged and the model is returned partly filled. An unknown dataType changes nothing.
     */
    public static QuecProductTSLPropertyModel convertToModelBridgeBasic(BusinessValue businessValue, QuecProductTSLPropertyModel model, ModelBasic modelBasic, String dataType, BusinessSpecTypeValue businessSpecTypeValue) throws JSONException {
        try {
            QuecProductTSLPropertyModel productTSLPropertyModel1 = model;
            List<ModelBasic> modelBasicList = modelBasic.getSpecs();
            switch (dataType) {
                case "INT":
                case "FLOAT":
                case "DOUBLE":
                    // Numeric types keep only the first spec, which must be a NumSpecs.
                    NumSpecs numSpecs = (NumSpecs) modelBasic.getSpecs().get(0);
                    List<NumSpecs> numSpecsList = new ArrayList<>();
                    numSpecsList.add(numSpecs);
                    productTSLPropertyModel1.setSpecs(numSpecsList);
                    if (businessValue != null) {
                        // An empty string value is ignored. A non-null struct-field value set
                        // below overrides any value set here.
                        if (!TextUtils.isEmpty(businessValue.getResourceValce()))
                            productTSLPropertyModel1.setAttributeValue(businessValue.getResourceValce());
                    }
                    if (businessSpecTypeValue != null) {
                        if (businessSpecTypeValue.getResourceValce() != null)
                            productTSLPropertyModel1.setAttributeValue(businessSpecTypeValue.getResourceValce());
                    }
                    break;
                case "TEXT":
                    TextSpecs textSpecs = (TextSpecs) modelBasic.getSpecs().get(0);
                    List<TextSpecs> textSpecsList = new ArrayList<>();
                    textSpecsList.add(textSpecs);
                    productTSLPropertyModel1.setSpecs(textSpecsList);
                    if (businessValue != null) {
                        if (!TextUtils.isEmpty(businessValue.getResourceValce()))
                            productTSLPropertyModel1.setAttributeValue(businessValue.getResourceValce());
                    }
                    if (businessSpecTypeValue != null) {
                        if (businessSpecTypeValue.getResourceValce() != null)
                            productTSLPropertyModel1.setAttributeValue(businessSpecTypeValue.getResourceValce());
                    }
                    break;
                case "BOOL":
                case "ENUM":
                case "DATE":
                    // BOOL, ENUM and DATE keep their whole spec list, for example one entry per
                    // enum option.
                    productTSLPropertyModel1.setSpecs(modelBasic.getSpecs());
                    if (businessValue != null) {
                        if (!TextUtils.isEmpty(businessValue.getResourceValce()))
                            productTSLPropertyModel1.setAttributeValue(businessValue.getResourceValce());
                    }
                    if (businessSpecTypeValue != null) {
                        if (businessSpecTypeValue.getResourceValce() != null)
                            productTSLPropertyModel1.setAttributeValue(businessSpecTypeValue.getResourceValce());
                    }
                    break;
                case "STRUCT":
                    // The struct's specs become one child model per field definition, built by
                    // recursion, in definition order.
                    List<QuecProductTSLPropertyModel> productTSLPropertyModelList = new ArrayList<>();

                    //首先解析是否有值
                    if (businessValue != null) {
                        String resourceValce = businessValue.getResourceValce();
                        // The value must be a JSON object keyed by field code. If it is not, the
                        // exception stops the struct branch and the specs keep the list the caller
                        // set.
                        JSONObject resourceValceJson = new JSONObject(resourceValce);
                        //解析结构体数据
                        for (ModelBasic modelBasic1 : modelBasicList
                        ) {
                            String code = modelBasic1.getCode();
                            // Example: the value {"a":1} with fields a and b gives field a the
                            // value 1 through a BusinessSpecTypeValue; field b gets the outer
                            // businessSpecTypeValue, which is null at the top level.
                            if (resourceValceJson.has(code)) {
                                BusinessSpecTypeValue businessSpecTypeValue1 = new BusinessSpecTypeValue();
                                Object object = resourceValceJson.get(code);
                                businessSpecTypeValue1.setResourceValce(object);
                                QuecProductTSLPropertyModel quecProductTSLPropertyItemBean = new QuecProductTSLPropertyModel();
                                quecProductTSLPropertyItemBean.setId(modelBasic1.getId());
                                quecProductTSLPropertyItemBean.setCode(modelBasic1.getCode());
                                quecProductTSLPropertyItemBean.setName(modelBasic1.getName());
                                quecProductTSLPropertyItemBean.setDataType(modelBasic1.getDataType());
                                quecProductTSLPropertyItemBean.setSort(modelBasic1.getSort());
                                QuecProductTSLPropertyModel productTSLPropertyItemBean = convertToModelBridgeBasic(null, quecProductTSLPropertyItemBean, modelBasic1, modelBasic1.getDataType(), businessSpecTypeValue1);
                                productTSLPropertyModelList.add(productTSLPropertyItemBean);
                            } else {
                                QuecProductTSLPropertyModel quecProductTSLPropertyItemBean = new QuecProductTSLPropertyModel();
                                quecProductTSLPropertyItemBean.setId(modelBasic1.getId());
                                quecProductTSLPropertyItemBean.setCode(modelBasic1.getCode());
                                quecProductTSLPropertyItemBean.setName(modelBasic1.getName());
                                quecProductTSLPropertyItemBean.setDataType(modelBasic1.getDataType());
                                quecProductTSLPropertyItemBean.setSort(modelBasic1.getSort());
                                QuecProductTSLPropertyModel productTSLPropertyItemBean = convertToModelBridgeBasic(null, quecProductTSLPropertyItemBean, modelBasic1, modelBasic1.getDataType(), businessSpecTypeValue);
                                productTSLPropertyModelList.add(productTSLPropertyItemBean);
                            }

                        }

                    } else {
                        for (ModelBasic modelBasic1 : modelBasicList
                        ) {
                            QuecProductTSLPropertyModel quecProductTSLPropertyItemBean = new QuecProductTSLPropertyModel();
                            quecProductTSLPropertyItemBean.setId(modelBasic1.getId());
                            quecProductTSLPropertyItemBean.setCode(modelBasic1.getCode());
                            quecProductTSLPropertyItemBean.setName(modelBasic1.getName());
                            quecProductTSLPropertyItemBean.setDataType(modelBasic1.getDataType());
                            quecProductTSLPropertyItemBean.setSort(modelBasic1.getSort());
                            QuecProductTSLPropertyModel productTSLPropertyItemBean = convertToModelBridgeBasic(null, quecProductTSLPropertyItemBean, modelBasic1, modelBasic1.getDataType(), null);
                            productTSLPropertyModelList.add(productTSLPropertyItemBean);
                        }
                    }
                    productTSLPropertyModel1.setSpecs(productTSLPropertyModelList);
                    break;
                case "ARRAY":
                    //value不为空
                    if (businessValue != null) {
                        if (!TextUtils.isEmpty(businessValue.getResourceValce())) {
                            // A JSON array becomes a list of maps and a JSON object becomes a
                            // String-to-Object map; any other JSON value sets the attribute value
                            // to null.
                            Object obj = paraseJsonElemnt(businessValue.getResourceValce());
                            productTSLPropertyModel1.setAttributeValue(obj);
                        }
                    }
                    if (businessSpecTypeValue != null) {
                        if (businessSpecTypeValue.getResourceValce() != null) {
                            productTSLPropertyModel1.setAttributeValue(businessSpecTypeValue.getResourceValce());
                        }
                    }
                    // The array's specs are narrowed after its value is set, so a failure here
                    // keeps the value.
                    convertToBridgeBasic(productTSLPropertyModel1, modelBasic);
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
            QLog.e("物模型解析报错"+e.getLocalizedMessage());
        }
        return model;
    }

    /**
     * Gson's parser throws on text that is not valid JSON; callers in this class catch that
     * exception.
     */
    private static Object paraseJsonElemnt(String resourceValce) {
        String jsonString = resourceValce;
        JsonElement jsonElement = JsonParser.parseString(jsonString);

        if (jsonElement.isJsonArray()) {
            return QuecGsonUtil.INSTANCE.gsonTolist(jsonString, Map.class);
        } else if (jsonElement.isJsonObject()) {
            return QuecGsonUtil.INSTANCE.gsonToMaps(jsonString, String.class, Object.class);
        }

        return null;
    }


    /**
     * Reads the value stored under code and returns it as a string. A JSONObject is turned into
     * JSON by Gson; Strings are returned as they are; Double, Float, Integer and Boolean use their
     * string form; any other type gives null. A missing key makes JSONObject.get throw
     * JSONException.
     */
    private static String paraseJsonElemnt(JSONObject jsonObject, String code) throws JSONException {
        Object resource = jsonObject.get(code);
        if (resource instanceof JSONObject) {
            JSONObject resourceJsonObject = (JSONObject) resource;
            return QuecGsonUtil.INSTANCE.gsonString(resourceJsonObject);
        } else if (resource instanceof String) {
            return (String) resource;
        } else if (resource instanceof Double) {
            return resource + "";
        } else if (resource instanceof Float) {
            return resource + "";
        } else if (resource instanceof Integer) {
            return resource + "";
        } else if (resource instanceof Boolean) {
            return resource.toString();
        }
        return null;
    }

    private static void convertToBridgeBasic(QuecProductTSLPropertyModel model1, ModelBasic productTSLPropertyModel) {
        List<ModelBasic> modelBasicList = productTSLPropertyModel.getSpecs();
        // Only the first spec is looked at, and an empty list throws. A first spec that is neither
        // array kind leaves model1's specs unchanged.
        Object obj = modelBasicList.get(0);
        if (obj instanceof ArraySpecs) {
            ArraySpecs specs = (ArraySpecs) obj;
            List<ArraySpecs> specsList = new ArrayList<>();
            specsList.add(specs);
            model1.setSpecs(specsList);
            return;
        }
        if (obj instanceof ArrayStructSpecs) {
            ArrayStructSpecs arrayStructSpecs = (ArrayStructSpecs) obj;
            List<ArrayStructSpecs> arrayStructSpecsList = new ArrayList<>();
            arrayStructSpecsList.add(arrayStructSpecs);
            model1.setSpecs(arrayStructSpecsList);
            return;
        }
    }

    //过滤
    public static void filterCode(List<BusinessValue> valueList, List<ModelBasic> resultList) {
        // If a code appears more than once, the last value is kept, but only the key matters here.
        Map<String, BusinessValue> filterCodeMap = new HashMap<>();
        for (BusinessValue businessValue : valueList) {
            filterCodeMap.put(businessValue.getResourceCode(), businessValue);
        }
        Iterator<ModelBasic> iterator = resultList.iterator();
        while (iterator.hasNext()) {
            ModelBasic modelBasic = iterator.next();
            if (filterCodeMap.containsKey(modelBasic.getCode())) {
                // Removing through the iterator avoids ConcurrentModificationException while the
                // list is changed.
                iterator.remove();
            }
        }
    }
}
