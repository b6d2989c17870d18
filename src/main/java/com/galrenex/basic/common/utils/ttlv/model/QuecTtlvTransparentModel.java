/*
 * Carries raw bytes for frames whose payload is not split into TTLVData items;
 * reportTransparentListener forwards payloads unchanged to the data-point converter.
 */
package com.galrenex.basic.common.utils.ttlv.model;

/**
 * A transparent frame: the payload bytes pass through without TTLV coding. A null packet id lets
 * the encoder take the next serial number.
 */
public class QuecTtlvTransparentModel {
    private short cmd;
    /**
     * Integer rather than int so that an unset id (null) stays distinct from serial 0.
     */
    private Integer packetID;
    private byte[] payloads;

    public short getCmd() {
        return cmd;
    }

    public void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public Integer getPacketID() {
        return packetID;
    }

    public void setPacketID(Integer packetID) {
        this.packetID = packetID;
    }

    public byte[] getPayloads() {
        return payloads;
    }

    public void setPayloads(byte[] payloads) {
        this.payloads = payloads;
    }
}
