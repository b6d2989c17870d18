/*
 * Models a data-point message: two identifying strings dk and pk, an action, a list of typed data
 * points, and other payload forms such as a channel type, JSON objects, raw bytes and a TTLV
 * command model. Nested types give the per-point record, the data-type names with their numeric
 * codes, and the action codes. All fields are public and mutable, and nothing here validates them.
 */
package com.galrenex.sdk.iot.channel.kit.model;

import com.galrenex.basic.common.entity.QuecBaseModel;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType;

import java.util.List;

import org.json.JSONObject;

public class QuecIotDataPointsModel implements QuecBaseModel {
    public String dk;
    public String pk;
    public QuecIotDataPointAction action;
    /**
     * Each entry keeps its value both as an Object and, separately, as a string.
     */
    public List<DataModel> dps;

    /**
     * The class does not enforce which of these carriers are set, so readers must null-check each
     * one before use.
     */
    public QuecIotChannelType channelType;
    public JSONObject originData;
    public JSONObject rawData;
    public byte[] transparentData;
    public QuecTtlvCommandModel ackData;

    /**
     * One data point: numeric id, textual code, a dataType string naming its type, and the value
     * as an untyped Object whose runtime type is never checked against dataType, so callers must
     * cast it themselves.
     */
    public static final class DataModel implements QuecBaseModel {
        public int id;
        public String dataType;
        public String code;
        public Object value;
        public String stringValue;// 原始值

        public String getStringValue() {
            return stringValue;
        }

        public void setStringValue(String stringValue) {
            this.stringValue = stringValue;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Each type appears three ways, as its name, its integer code and the same code as a
         * decimal string, for example BOOL, 1 and "1"; the codes run from 1 to 9 with no gaps.
         */
        public interface QuecIotDataPointDataType {
            String STRUCT = "STRUCT";
            int STRUCT_INT_NUM = 8;
            String STRUCT_NUM = "8";

            String ARRAY = "ARRAY";
            int ARRAY_INT_NUM = 9;
            String ARRAY_NUM = "9";

            String ENUM = "ENUM";
            int ENUM_INT_NUM = 5;
            String ENUM_NUM = "5";

            String BOOL = "BOOL";
            int BOOL_INT_NUM = 1;
            String BOOL_NUM = "1";

            String INT = "INT";
            int INT_INT_NUM = 2;
            String INT_NUM = "2";

            String DATE = "DATE";
            int DATE_INT_NUM = 7;
            String DATE_NUM = "7";

            String DOUBLE = "DOUBLE";
            int DOUBLE_INT_NUM = 4;
            String DOUBLE_NUM = "4";

            String TEXT = "TEXT";
            int TEXT_INT_NUM = 6;
            String TEXT_NUM = "6";

            String FLOAT = "FLOAT";
            int FLOAT_INT_NUM = 3;
            String FLOAT_NUM = "3";

            /**
             * EVENT has only a name, with no integer or string code, unlike every other type here.
             */
            String EVENT = "EVENT";

        }
    }

    /**
     * Message actions, each bound to a fixed code in val; the codes run from 0x00 to 0x16 without
     * gaps, so WRITE_RESP is 4 and Verified is 22.
     */
    public enum QuecIotDataPointAction {
        QuecIotDataPointActionUNKNOWN(0x00),
        QuecIotDataPointActionREAD_ATTR(0x01),
        QuecIotDataPointActionREAD_RESP(0x02),
        QuecIotDataPointActionWRITE_ATTR(0x03),
        QuecIotDataPointActionWRITE_RESP(0x04),
        QuecIotDataPointActionSERVICE(0x05),
        QuecIotDataPointActionSERVICE_RESP(0x06),
        QuecIotDataPointActionEVENT_INFO(0x07),
        QuecIotDataPointActionEVENT_WARN(0x08),
        QuecIotDataPointActionEVENT_ERROR(0x09),
        QuecIotDataPointActionLOCATION_INFO_KV(0x0A),
        QuecIotDataPointActionRAW(0x0B),
        QuecIotDataPointActionRAW_RESP(0x0C),
        QuecIotDataPointActionTSL_REPORT(0x0D),
        QuecIotDataPointActionONLINE(0x0E),
        QuecIotDataPointActionSTATUS(0x0F),
        QuecIotDataPointActionENDUSER_USER_BIND(0x10),

        QuecIotDataPointActionSERVICE_1(0x11),

        QuecIotDataPointActionDeviceStatusRESP(0x12),//设备状态相应
        QuecIotDataPointActionTransparent_Send(0x13),// 透传-发送
        QuecIotDataPointActionTransparent_Report(0x14),// 透传-上报
        QuecIotDataPointActionPureBtRemove(0x15),//pure bt移除设备
        QuecIotDataPointActionVerified(0x16);//认证成功

        /**
         * Final, so a constant's code cannot change at runtime; this enum offers no lookup from a
         * code back to its constant.
         */
        private final int val;

        QuecIotDataPointAction(int i) {
            this.val = i;
        }

        public int getVal() {
            return val;
        }
    }


}
