/*
 * Holds a parsed server response: a numeric code, a message and a nested DataDto with five address
 * strings, in the JSON shape shown in the field comment. Both levels implement Serializable and
 * QuecBaseModel, so either can be passed on by itself. Every field is a plain property with no
 * checks, so any value may be null or empty when the response left it out.
 */
package com.galrenex.sdk.smart.config.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class DeviceBindAddrBean implements Serializable, QuecBaseModel {

    /**
     * code :
     * msg :
     * data : {"tcpAddr":"","pskAddr":"","tlsAddr":"","cerAddr":"","reportAddr":""}
     */

    private int code;
    private String msg;
    /**
     * Stays null until setData is called, so callers must check it before reading any address
     * through DataDto.
     */
    private DataDto data;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataDto getData() {
        return data;
    }

    public void setData(DataDto data) {
        this.data = data;
    }


    /**
     * Static nested, so it can be built and serialized without an outer instance. Its fields are
     * package-private, so classes in this package can read them directly as well as through the
     * accessors.
     */
    public static class DataDto implements QuecBaseModel, Serializable {
        /**
         * tcpAddr :
         * pskAddr :
         * tlsAddr :
         * cerAddr :
         * reportAddr :
         */

        String tcpAddr;
        String pskAddr;
        String tlsAddr;
        String cerAddr;
        String reportAddr;

        public String getTcpAddr() {
            return tcpAddr;
        }

        public void setTcpAddr(String tcpAddr) {
            this.tcpAddr = tcpAddr;
        }

        public String getPskAddr() {
            return pskAddr;
        }

        public void setPskAddr(String pskAddr) {
            this.pskAddr = pskAddr;
        }

        public String getTlsAddr() {
            return tlsAddr;
        }

        public void setTlsAddr(String tlsAddr) {
            this.tlsAddr = tlsAddr;
        }

        public String getCerAddr() {
            return cerAddr;
        }

        public void setCerAddr(String cerAddr) {
            this.cerAddr = cerAddr;
        }

        public String getReportAddr() {
            return reportAddr;
        }

        public void setReportAddr(String reportAddr) {
            this.reportAddr = reportAddr;
        }
    }
}
