/*
 * Groups the protocol strings and integers exchanged over the MQTT channel into nested classes by
 * direction. Send holds outgoing message types and data formats, SendAck holds acknowledgements,
 * Receive holds incoming message types with their subtypes and data values, and Error holds
 * business error codes. It also holds the MQTT subscribe and connect return codes. QuecMqttClient
 * compares a failed connection's reason code with MqttLoginReturnCode.ERROR_TOKEN to tell a token
 * failure apart from other connect failures. The class has no behavior; callers match these values
 * against the type, subType and data fields of messages.
 */
package com.galrenex.sdk.mqtt.channel.api;

/**
 * MQTT 消息协议类型
 */
public class QuecMqttMessageType {

    /**
     * Values used when building outgoing messages: Type holds the message type strings and
     * DataFormat holds the labels for how raw data is encoded.
     */
    public static class Send {
        public static class Type {
            /**
             * 发送消息类型
             */
            public static String EXE_SERV = "EXE-SERV";
            public static String EXE_SERV2 = "EXE-SERV2";
            //发送ASCII格式Rdata，发送二进制base64 数据时key值为"rdata：<base64>"；发送ASCII格式数据需要转为HEX，Hex数据是准确值，以空格为分隔符；
            public static String RAW = "RAW";
            public static String READ_ATTR = "READ-ATTR";
            /**
             * These two strings have the same text as Receive.TypeStatus.SubType.STATUS_DEVICE and
             * STATUS_MODULE_INFO. Changing one side without the other makes the outgoing and
             * incoming names differ.
             */
            public static String STATUS_DEVICE = "STATUS-DEVICE";
            public static String STATUS_MODULE_INFO = "STATUS-MODULE-INFO";
            public static String WRITE_ATTR = "WRITE-ATTR";
        }

        /**
         * Each value is only a label for the dataFormat field. The sender must encode the raw data
         * itself, because nothing in these classes converts data.
         */
        public static class DataFormat {
            //发送Rdata 与dataFormat 约定的类型 Hex,是准确值，以空格为分隔符Base64，base64,Text
            public static String Base64 = "Base64";
            public static String Hex = "Hex";
            public static String Text = "Text";
        }
    }

    /**
     * 回应数据格式
     */
    public static class SendAck {
        /**
         * Only one acknowledgement type is defined. A message whose type is SENDACK carries a
         * status that is compared with the values in the status class below.
         */
        public static class Type {
            /**
             * 接收消息： "type" = "SENDACK": 发送应答
             */
            public static String SENDACK = "SENDACK";
        }

        /**
         * The lowercase class and field names are part of the API as written. succ and fail are
         * the two status strings of a SENDACK reply.
         */
        public static class status {
            public static String succ = "succ";
            public static String fail = "fail";
        }
    }

    /**
     * 服务端接收数据格式
     */
    public static class Receive {

        /**
         * Top-level type values of incoming messages. Each Type* class below repeats its own TYPE
         * string with the same text and adds the subtypes and data values for that type.
         */
        public static class Type {
            /**
             * 接收消息类型
             */
            public static String ENDUSER = "ENDUSER";
            public static String LOCATION = "LOCATION";
            public static String MATTR = "MATTR";
            public static String ONLINE = "ONLINE";
            public static String OTA = "OTA";
            public static String RAW = "RAW";
            public static String STATUS = "STATUS";
        }

        public static class TypeEnduser {
            /**
             * ENDUSER消息类型
             */
            public static String TYPE = "ENDUSER";

            public static class SubType {
                /**
                 * 接收消息类型:子类
                 * "subType" = "USER-BIND": 用户获得/取消获得设备授权，无"data"
                 */
                public static String USER_BIND = "USER-BIND";
            }

            /**
             * Value, InvalidCause, AuthLevel and AuthStatus each form a separate numbering. The
             * same number, such as 1, means ADD_DEVICE, DEVICE_UNBINDING, OWNER or TRUE_BINDING
             * depending on which field is read.
             */
            public static class Data {
                public static class Value {
                    public static int DELETE_DEVICE = 0;//删除设备授权
                    public static int ADD_DEVICE = 1;//获取设备授权
                    public static int INVALID_DEVICE = 2;//设备授权失效

                }

                /**
                 * Codes run from 1 to 7 and none is 0, so a zero here matches no cause.
                 */
                public static class InvalidCause {
                    public static int DEVICE_UNBINDING = 1;//设备端解绑失效
                    public static int DEVICE_RESET = 2;//设备RESET失效
                    public static int SHARE_EXPIRED = 3;//分享失效
                    public static int CANCEL_SHARE = 4;//取消分享失效
                    public static int COVERAGE_SHARE = 5;//授权被其他账号覆盖
                    public static int USER_LOG_OFF = 6;//用户注销失效
                    public static int REMOVE_FROM_DEVICE_GROUP = 7;//设备组移除设备

                }

                public static class AuthLevel {
                    public static int OWNER = 1;//主人
                    public static int SHARER = 2;//分享者

                }

                public static class AuthStatus {
                    public static int TRUE_BINDING = 1;//真绑定
                    public static int PSEUDO_BINDING = 2;//伪绑定
                }
            }

        }


        /**
         * LOCATION reports define only the INFO-KV subtype. Data.Type lists the type strings that
         * a location report's data may carry.
         */
        public static class TypeLocation {
            /**
             * LOCATION消息类型
             */
            public static String TYPE = "LOCATION";

            public static class SubType {
                /**
                 * 接收消息类型:子类
                 * "subType" = "INFO-KV": 零散定位报告。无"cmdID"字段
                 */
                public static String INFO_KV = "INFO-KV";
            }

            public static class Data {
                public static class Type {
                    public static String LBS = "LBS";
                    public static String GP = "GP";
                    public static String GL = "GL";
                    public static String GN = "GN";
                    public static String BD = "BD";
                    public static String GA = "GA";
                    public static String PQ = "PQ";
                }
            }
        }

        /**
         * Six subtype strings for MATTR messages. Callers branch on subType to tell reports, read
         * responses, outputs, info, warnings and errors apart.
         */
        public static class TypeMattr {
            /**
             * MATTR消息类型
             */
            public static String TYPE = "MATTR";

            public static class SubType {
                /**
                 * 接收消息类型:子类
                 */
                public static String INFO = "INFO";
                public static String WARN = "WARN";
                public static String ERROR = "ERROR";
                public static String OUTPUT = "OUTPUT";
                public static String REPORT = "REPORT";
                public static String READRESP = "READRESP";
            }
        }

        /**
         * The ONLINE data value is an integer taken from Data.Value below, with 0, 1 and 2 as the
         * only named states.
         */
        public static class TypeOnline {
            /**
             * ONLINE消息类型
             */
            public static String TYPE = "ONLINE";
            //"data"="0":离线；"data"="1":上线； "data"="2":重连

            public static class Data {
                public static class Value {
                    public static int OFFLINE = 0;//离线
                    public static int ONLINE = 1;//上线
                    public static int REONLINE = 2;//重连
                }
            }
        }

        public static class TypeOta {
            /**
             * OTA消息类型
             */
            public static String TYPE = "OTA";

            public static class SubType {
                /**
                 * 接收消息类型:子类
                 * "subType" = "UPGRADE-PROGRESS" "data"=1:升级中; 升级中会回复升级包信息
                 * "subType" = "UPGRADE-PROGRESS" "data"=2:升级成功
                 * "subType" = "UPGRADE-PROGRESS" "data"=3:升级失败
                 */
                public static String UPGRADE_PROGRESS = "UPGRADE-PROGRESS";

            }

            /**
             * DeviceUpgradeStatus numbers line up with the data values described for
             * UPGRADE-PROGRESS: 1 means upgrading, 2 means succeeded and 3 means failed. No 0
             * value is defined.
             */
            public static class Data {
                public static class DeviceUpgradeStatus {
                    public static int UPGRADING = 1;//设备升级中
                    public static int UPGRADE_SUCCESSFUL = 2;//设备升级成功
                    public static int UPGRADE_FAILED = 3;//设备升级失败
                }
            }
        }

        /**
         * RAW messages define only the UPLINK subtype here. The same RAW string is also an
         * outgoing type in Send.Type, so the direction is what tells them apart.
         */
        public static class TypeRaw {
            /**
             * RAW消息类型
             */
            public static String TYPE = "RAW";

            public static class SubType {
                /**
                 * 接收消息类型:子类
                 */
                public static String UPLINK = "UPLINK";
            }
        }

        public static class TypeStatus {
            /**
             * STATUS消息类型
             */
            public static String TYPE = "STATUS";

            public static class SubType {
                /**
                 * 接收消息类型:子类
                 */
                public static String STATUS_DEVICE = "STATUS-DEVICE";
                public static String STATUS_MODULE_INFO = "STATUS-MODULE-INFO";//数据格式见子类
            }
        }
    }

    /**
     * Error messages arrive with type BUSI-ERROR. Code lists the numeric business error codes
     * defined alongside it.
     */
    public static class Error {
        public static class Type {
            /**
             * 接收数据错误类型
             */
            public static String BUSI_ERROR = "BUSI-ERROR";
        }

        /**
         * Codes lie between 4001 and 4026, but not every number in that range has a constant. A
         * lookup by value must allow for codes with no name.
         */
        public static class Code {
            /**
             * 接收消息异常情况
             */
            public static int ERROR_SERVER_INTERNAL_EXCEPTION = 4001;
            public static int ERROR_THE_JSON_DATA_IS_INCORRECTLY_FORMATTED = 4002;
            public static int ERROR_USER_CLIENTID_ERROR = 4003;
            public static int ERROR_REQUEST_FAILED = 4004;
            public static int ERROR_DATA_IS_EMPTY = 4005;
            public static int ERROR_DATA_FORMAT_IS_INCORRECT = 4006;
            public static int ERROR_DEVICE_IS_NOT_BOUND = 4007;
            public static int ERROR_INVALID_SUBSCRIBE_TOPIC = 4008;
            public static int ERROR_SUBSCRIBE_TOPIC_DUPLICATED = 4009;
            public static int ERROR_OPERATION_TYPE_IS_NOT_SUPPORTED = 4010;
            public static int ERROR_FAILED_TO_SEND_DATA = 4011;
            public static int ERROR_DEVICE_IS_NOT_CERTIFIED = 4012;
            public static int ERROR_THE_DEVICE_ACTIVE_CODE_IS_LIMITED = 4013;
            public static int ERROR_PRODUCT_TYPE_AND_PARAMETER_TYPE_DO_NOT_MATCH = 4014;
            public static int ERROR_PRODUCT_KEY_IS_EMPTY = 4015;
            public static int ERROR_PRODUCT_KEY_IS_INCORRECTLY_FORMATTED = 4016;
            public static int ERROR_DEVICE_KEY_IS_EMPTY = 4017;
            public static int ERROR_DEVICE_KEY_IS_INCORRECTLY_FORMATTED = 4018;
            public static int ERROR_VALIDATION_PHYSICAL_MODEL_IS_ABNORMAL = 4019;
            public static int ERROR_THE_MESSAGE_ID_IS_INCORRECTLY_FORMATTED = 4020;
            /**
             * 接收消息异常情况
             */
            public static int ERROR_DEVICE_OFFLINE = 4021;

            public static int ERROR_PUBLISH_TOPIC_ERROR = 4023;
            public static int ERROR_THE_SUB_DEVICE_IS_NOT_CONNECTED_TO_THE_GATEWAY_DEVICE = 4024;
            public static int ERROR_ARRAY_LENGTH_CANNOT_BE_ZERO_OR_EXCEED_THE_DEFINITION = 4025;
            public static int ERROR_NUMBERS_ARE_OUT_OF_BOUNDS_OR_OUT_OF_STEP_SIZE = 4026;
        }

    }

    /**
     * MQTT订阅结果码
     * <p>
     * SUCCESS:0 订阅成功
     * FAILED:128 订阅失败
     */
    public static class MqttSubscribeReturnCode {

        /**
         * Follows the MQTT 3.1.1 SUBACK return codes: 0 grants QoS 0 and 128 (0x80) signals
         * failure. The granted-QoS values 1 and 2 have no constant here.
         */
        public static final int SUCCESS = 0;
        public static final int FAILED = 128;
    }

    /**
     * MQTT连接结果码
     * <p>
     * SUCCESS:0 连接成功
     * ERROR_MQTT_VERSION:1 MQTT版本问题
     * ERROR_CLIENT_ID_OR_LOGIN_REPEAT：2 客户端ID不合法，或者服务端已经登录
     * ERROR_SERVER_UNAVAILABLE:3 服务器不可用
     * ERROR_USERNAME:4用户名密码错误
     * ERROR_TOKEN:5鉴权失败
     */
    public static class MqttLoginReturnCode {

        /**
         * Values match the MQTT 3.1.1 CONNACK return codes 0 to 5. Paho reports a refused
         * connection's return code as the MqttException reason code, which is how
         * QuecMqttClient.connect detects ERROR_TOKEN (5).
         */
        public static final int SUCCESS = 0;
        public static final int ERROR_MQTT_VERSION = 1;
        public static final int ERROR_CLIENT_ID_OR_LOGIN_REPEAT = 2;
        public static final int ERROR_SERVER_UNAVAILABLE = 3;
        public static final int ERROR_USERNAME = 4;
        public static final int ERROR_TOKEN = 5;
    }
}
