/*
 * Mutable frame exchanged with the BLE layer: reportListener reads cmd, packetID and payloads from
 * incoming frames and builds replies that copy packetID so the device can pair them; an empty
 * payloads list sends a command with no items.
 */
package com.galrenex.basic.common.utils.ttlv.model;

import java.util.List;

/**
 * A TTLV command frame: command, packet (serial) id and the TTLV items.
 */
public class QuecTtlvCommandModel {
    private int cmd;
    private int packetID;
    private List<TTLVData> payloads;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getPacketID() {
        return packetID;
    }

    public void setPacketID(int packetID) {
        this.packetID = packetID;
    }

    public List<TTLVData> getPayloads() {
        return payloads;
    }

    public void setPayloads(List<TTLVData> payloads) {
        this.payloads = payloads;
    }
}
