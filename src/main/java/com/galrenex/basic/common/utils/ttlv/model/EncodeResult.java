/*
 * Carries one encoded frame from the encoder to the sender; the setters are independent, so
 * whoever fills it must set cmdKey to match cmd and packetId.
 */
package com.galrenex.basic.common.utils.ttlv.model;

/**
 * An encoded frame with its command, serial and the key (cmd << 16 | serial) replies are matched by.
 */
public class EncodeResult {
    /**
     * Example: cmd 50 and serial 7 give 50 << 16 | 7 = 3276800 + 7 = 3276807.
     */
    private int cmdKey;
    private byte[] cmdData;
    private short cmd;
    private short packetId;

    public int getCmdKey() {
        return cmdKey;
    }

    public void setCmdKey(int cmdKey) {
        this.cmdKey = cmdKey;
    }

    public byte[] getCmdData() {
        return cmdData;
    }

    public void setCmdData(byte[] cmdData) {
        this.cmdData = cmdData;
    }

    public short getCmd() {
        return cmd;
    }

    public void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public short getPacketId() {
        return packetId;
    }

    public void setPacketId(short packetId) {
        this.packetId = packetId;
    }
}
