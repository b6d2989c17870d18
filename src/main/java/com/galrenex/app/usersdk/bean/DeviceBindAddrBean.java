/*
 * Models a server reply made of an int status code, a message string and a nested payload of five
 * address strings, following the JSON shape given in the class comment. The outer class and its
 * nested DataDto are both Serializable plain property holders, so the reply can be passed or
 * stored as one object graph.
 */
package com.galrenex.app.usersdk.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class DeviceBindAddrBean implements Serializable, QuecBaseModel {


    /**
     * code : 0
     * msg :
     * data : {"tcpAddr":"string","pskAddr":"string","tlsAddr":"string","cerAddr":"string","reportAddr":"string"}
     */

    private int code;
    private String msg;
    /**
     * Stays null until setData is called, so callers must check it before reading any address from
     * it.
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
     * Its fields have package access rather than private, so code in this package can read them
     * directly as well as through the getters.
     */
    public static class DataDto implements QuecBaseModel, Serializable {
        /**
         * tcpAddr : string
         * pskAddr : string
         * tlsAddr : string
         * cerAddr : string
         * reportAddr : string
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
