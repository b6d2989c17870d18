/*
 * Read-only bean for one TSL event; it has no setters, so only parsing fills it. Each output keeps
 * its specs as an untyped Object, because their shape varies with dataType.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A TSL event. Each output is either a reference ($ref ending in a property id) or an inline
 * property definition.
 */
public class TSLEvent implements QuecBaseModel {
    private int id;
    private String code;
    private String name;
    private String type;
    private String subType;
    private int sort;
    private String desc;
    private List<OutPutData> outputData;

    public int getId() { return id; }

    public String getCode() { return code; }

    public String getName() { return name; }

    public String getType() { return type; }

    public String getSubType() { return subType; }

    public int getSort() { return sort; }

    public String getDesc() { return desc; }

    public List<OutPutData> getOutputData() { return outputData; }

    public static class OutPutData {
        /**
         * The annotation binds the JSON key $ref to this field, and it is the only output field
         * that has a getter.
         */
        @SerializedName("$ref")
        private String $ref;
        /**
         * id is a boxed Integer, so an output that has no id stays null instead of becoming 0.
         */
        private Integer id;
        private String code;
        private String name;
        private String dataType;
        private Object specs;

        public String get$ref() { return $ref; }
    }
}
