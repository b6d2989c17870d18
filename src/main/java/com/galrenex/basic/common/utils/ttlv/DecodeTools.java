/*
 * Reassembles framed packets from a byte stream that may arrive in pieces, checks each frame's
 * 8-bit sum, and decodes its body into command models for a listener. Each read is unescaped (an
 * 0x55 after 0xAA is removed) and appended to a buffer kept between calls. That buffer is scanned
 * for the 0xAA 0xAA header, and every complete frame goes through crcSecurity and then
 * parsePayload or parseTransparentPayload. The body is a run of type-tagged items that may nest,
 * and when the encryption switch is on it is first decrypted with the stored AES key and IV.
 */
package com.galrenex.basic.common.utils.ttlv;

import com.galrenex.basic.common.utils.QuecAESUtils;
import com.galrenex.basic.common.utils.QuecHexStrBytesUtil;
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataExListener;
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataListener;
import com.galrenex.basic.common.utils.ttlv.model.ParseBinaryData;
import com.galrenex.basic.common.utils.ttlv.model.ParseNumData;
import com.galrenex.basic.common.utils.ttlv.model.ParseStructData;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvTransparentModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.basic.queclog.QLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DecodeTools {

    private final static String TAG = "DecodeTools";

    /**
     * Two-byte header pattern 0xAA 0xAA, set once in the constructor and searched for with
     * Collections.indexOfSubList.
     */
    private List<Byte> stbuf;

    /**
     * Unescaped bytes not yet consumed as a frame, carried from one packetSlice call to the next;
     * after a frame is cut it is often a subList view of the earlier buffer.
     */
    private List<Byte> receiveData;

    /**
     * Whether the last raw read ended in 0xAA, so an escape pair split across two reads can still
     * be removed.
     */
    private boolean lastReadEndsWithAA;

    private static DecodeTools instance;

    /**
     * Read only by parsePayload and parseTransparentPayload; both packetSlice variants honour it
     * through them.
     */
    private boolean encryptSwitch; // 加密开关
    private byte[] encryptAesKey; // 加密AES_KEY
    private String encryptAesIV; // 加密AES_IV

    public byte[] getEncryptAesKey() {
        return encryptAesKey;
    }

    public void setEncryptAesKey(byte[] encryptAesKey) {
        this.encryptAesKey = encryptAesKey;
    }

    public String getEncryptAesIV() {
        return encryptAesIV;
    }

    public void setEncryptAesIV(String encryptAesIV) {
        this.encryptAesIV = encryptAesIV;
    }

    public void openEncryptSwitch() {
        this.encryptSwitch = true;
    }

    public void closeEncryptSwitch() {
        this.encryptSwitch = false;
    }

    /**
     * Lazily creates one shared instance. The constructor is public as well, so other instances
     * can exist, each with its own buffer and encryption settings.
     */
    public static DecodeTools getInstance() {
        if (instance == null) {
            synchronized (DecodeTools.class) {
                if (instance == null) {
                    instance = new DecodeTools();
                }
            }
        }
        return instance;
    }

    /**
     * Starts with an empty receive buffer, the two-byte header pattern and encryption off.
     */
    public DecodeTools() {
        stbuf = null;
        receiveData = null;
        encryptSwitch = false;
        stbuf = new ArrayList<>();
        stbuf.add((byte) 0xAA);
        stbuf.add((byte) 0xAA);
        receiveData = new ArrayList<>();
    }

    /**
     * Frame layout: bytes 0-1 header, 2-3 big-endian length L, 4 checksum, 5-6 packet id, 7-8
     * command, 9 onward body; the frame spans L + 4 bytes. Every complete frame in the buffer is
     * passed to crcSecurity, and an incomplete tail waits for the next call. Any exception ends
     * this call and is reported through onProcessing.
     */
    public void packetSlice(byte[] buf, IParseDataExListener listener) {
        try {

            // Boxes the read into a List<Byte> so the split-escape check and unescaping can work
            // on list views.
            Byte[] bytearr = objectArrayToByteArray(smallByteToObjectByte(buf).toArray());
            // The split-escape byte is dropped before spliceBuffer, because spliceBuffer only sees
            // this read and cannot tell that an 0xAA ended the previous one.
            receiveData.addAll(spliceBuffer(dropEscapeSplitAcrossReads(buf, Arrays.asList(bytearr))));
            int head_pos = -1;
            while (!receiveData.isEmpty()) {
                // Nine bytes is the smallest frame: header, length, checksum, packet id and
                // command with an empty body.
                if (receiveData.size() < 9) {
                    log("数据长度不够");
                    return;
                }

                // Bytes before the header are skipped, because each cut below starts at head_pos.
                head_pos = Collections.indexOfSubList(receiveData, stbuf);
                if (head_pos != -1 && head_pos < receiveData.size()) {
                    if (receiveData.size() < head_pos + 4) {
                        log("数据长度不够,继续接收数据，receiveData-len=" + receiveData.size());
                        receiveData = receiveData.subList(head_pos, receiveData.size());
                        return;
                    }
                    byte[] len = new byte[]{receiveData.get(head_pos + 2), receiveData.get(head_pos + 3)};
                    // Masked to keep the length unsigned: length bytes 0x80 0x00 read as short
                    // -32768, which the mask turns into 32768.
                    int payloadLen = readByteArrayShort(len) & 0xFFFF;

                    // Example: length bytes 0x00 0x06 need 10 bytes from the header, covering
                    // checksum, packet id, command and one body byte. Fewer bytes keep the buffer
                    // from the header on and wait for more.
                    if (receiveData.size() < head_pos + payloadLen + 4) {
                        log("数据长度不够,继续接收数据，receiveData-len=" + receiveData.size());
                        receiveData = receiveData.subList(head_pos, receiveData.size());
                        return;
                    } else {
                        // The frame and the remainder are both views of one backing list, and
                        // crcSecurity reads the frame before any later append changes that list.
                        List<Byte> newDataBuffer = receiveData.subList(head_pos, head_pos + payloadLen + 4);
                        if (receiveData.size() > head_pos + payloadLen + 4) {
                            receiveData = receiveData.subList(head_pos + payloadLen + 4, receiveData.size());
                        } else {
                            receiveData = new ArrayList<>();
                        }
                        // The buffer is advanced before the frame is parsed, so a frame whose
                        // parsing throws is not tried again on the next call.
                        crcSecurity(newDataBuffer,listener);
                    }
                } else {
                    // With no header anywhere in the buffer, all buffered bytes are discarded.
                    receiveData = new ArrayList<>();
                    return;
                }

            }
        } catch (Exception e) {
            QLog.e(TAG, "packetSlice Exception: " + e.getMessage());
            QLog.e(TAG, "packetSlice Exception: " + Arrays.toString(e.getStackTrace()));
            // A listener is told about the failure only through onProcessing; the bytes still
            // buffered stay for the next call.
            if (listener != null) {
                listener.onProcessing("Exception error:" + e.getMessage());
            }
        }
    }

    /**
     * Same framing as the IParseDataExListener variant, except that a buffer with no header keeps
     * a final 0xAA. Every frame here is decoded as TTLV, command 36 included.
     */
    public void packetSlice(byte[] buf, IParseDataListener listener) {
        try {

            Byte[] bytearr = objectArrayToByteArray(smallByteToObjectByte(buf).toArray());
            receiveData.addAll(spliceBuffer(dropEscapeSplitAcrossReads(buf, Arrays.asList(bytearr))));
            int head_pos = -1;
            while (!receiveData.isEmpty()) {
                if (receiveData.size() < 9) {
                    log("数据长度不够");
                    return;
                }

                head_pos = Collections.indexOfSubList(receiveData, stbuf);
                if (head_pos != -1 && head_pos < receiveData.size()) {
                    if (receiveData.size() < head_pos + 4) {
                        log("数据长度不够,继续接收数据, receiveData-len: " + receiveData.size());
                        receiveData = receiveData.subList(head_pos, receiveData.size());
                        return;
                    }
                    byte[] len = new byte[]{receiveData.get(head_pos + 2), receiveData.get(head_pos + 3)};
                    int payloadLen = readByteArrayShort(len) & 0xFFFF;

                    if (receiveData.size() < head_pos + payloadLen + 4) {
                        log("数据长度不够,继续接收数据, payloadLen: " + payloadLen);
                        receiveData = receiveData.subList(head_pos, receiveData.size());
                        return;
                    } else {
                        List<Byte> newDataBuffer = receiveData.subList(head_pos, head_pos + payloadLen + 4);
                        // When the frame ends the buffer exactly this leaves an empty view, which
                        // ends the loop.
                        receiveData = receiveData.subList(head_pos + payloadLen + 4, receiveData.size());
                        crcSecurity(newDataBuffer,listener);
                    }
                } else {
                    // keep a trailing 0xAA, it may start the next header
                    if (receiveData.size() >= 1 && receiveData.get(receiveData.size() - 1) == (byte) 0xAA) {
                        receiveData = receiveData.subList(receiveData.size() - 1, receiveData.size());
                    } else {
                        receiveData = new ArrayList<>();
                    }
                    return;
                }

            }
        } catch (Exception e) {
            QLog.e(TAG, "packetSlice Exception: " + e.getMessage());
            QLog.e(TAG, "packetSlice Exception: " + Arrays.toString(e.getStackTrace()));
            if (listener != null) {
                listener.onProcessing("Exception error:" + e.getMessage());
            }
        }
    }

    /**
     * Drops buffered bytes and the split-escape flag so the next read starts a new header search;
     * encryption settings are kept.
     */
    public void clear() {
        QLog.i(TAG, "clear");
        receiveData.clear();
        lastReadEndsWithAA = false;
    }

    /**
     * An 0x55 right after an 0xAA that ended the previous read is that escape's second byte, so it
     * is dropped here; then notes whether this read ends in 0xAA.
     */
    private List<Byte> dropEscapeSplitAcrossReads(byte[] buf, List<Byte> raw) {
        // Example: one read ends 0xAA and the next starts 0x55 0x01; the 0x55 is dropped, leaving
        // 0x01 to follow the 0xAA already buffered.
        if (lastReadEndsWithAA && !raw.isEmpty() && raw.get(0) == 0x55) {
            raw = raw.subList(1, raw.size());
        }
        // Taken from the raw read rather than the unescaped list, so it tracks the last byte that
        // actually arrived.
        lastReadEndsWithAA = buf.length > 0 && buf[buf.length - 1] == (byte) 0xAA;
        return raw;
    }

    /**
     * Casts each element to Byte, so the array must hold only Byte values.
     */
    private Byte[] objectArrayToByteArray(Object[] dataObject) {
        Byte[] destination = new Byte[dataObject.length];
        for (int i = 0; i < dataObject.length; i++) {
            destination[i] = (Byte) dataObject[i];
        }
        return destination;
    }

    /**
     * The sum covers byte 5 to the end of the frame (packet id, command and body) and is compared
     * with byte 4. Frames that pass and have a valid command go to onSuccess, or to onTransparent
     * for command 36, while failures are reported through onProcessing.
     */
    public void crcSecurity(List<Byte> list, IParseDataExListener listener) {
        // A frame of at least 9 bytes is assumed, which packetSlice enforces.
        Object[] payload_data = list.subList(5, list.size()).toArray();
        byte[] payload = objectByteToSmallByte(objectArrayToByteArray(payload_data));
        byte check = sum_calculation(payload, payload.length);
        if (check == list.get(4)) {
            int packetID = readByteArrayShort(new byte[]{list.get(5), list.get(6)});
            int cmd = readByteArrayShort(new byte[]{list.get(7), list.get(8)});
            // readByteArrayShort returns a signed value, so 0xFFFF shows up as -1 and is
            // recognised by masking.
            if (cmd == 0 || (cmd & 0xFFFF) == 0xFFFF) {
                log("=cmd 非法=");
                if (listener != null) {
                    listener.onProcessing("cmd 非法");
                }
            } else {
                if (listener != null) {
                    // 透传
                    if (cmd == 36) {
                        // Command 36 bodies are handed on as raw bytes, decrypted when the switch
                        // is on, with no item parsing.
                        listener.onTransparent(parseTransparentPayload(list));
                    } else {
                        listener.onSuccess(parsePayload(list));
                    }
                }
            }

        } else {
            if (listener != null) {
                listener.onProcessing("crc error");
            }
            log("crc error=");
        }
    }

    /**
     * Unlike the extended variant, the body is parsed even when no listener is given, so
     * decryption or parse errors still throw to packetSlice.
     */
    public void crcSecurity(List<Byte> list, IParseDataListener listener) {
        Object[] payload_data = list.subList(5, list.size()).toArray();
        byte[] payload = objectByteToSmallByte(objectArrayToByteArray(payload_data));
        byte check = sum_calculation(payload, payload.length);
        if (check == list.get(4)) {
            int packetID = readByteArrayShort(new byte[]{list.get(5), list.get(6)});
            int cmd = readByteArrayShort(new byte[]{list.get(7), list.get(8)});
            if (cmd == 0 || (cmd & 0xFFFF) == 0xFFFF) {
                log("=cmd 非法=");
                if (listener != null) {
                    listener.onProcessing("cmd 非法");
                }
            } else {
                QuecTtlvCommandModel model = parsePayload(list);
                if (listener != null) {
                    listener.onSuccess(model);
                }
            }

        } else {
            if (listener != null) {
                listener.onProcessing("crc error");
            }
            log("crc error=");
        }
    }

    /**
     * Copies the boxed list into a primitive array in iteration order; a null list gives null.
     */
    private byte[] listToByte(List<Byte> list) {
        if (list == null || list.size() < 0) {
            return null;
        }
        byte[] bytes = new byte[list.size()];
        int i = 0;
        Iterator<Byte> iterator = list.iterator();
        while (iterator.hasNext()) {
            bytes[i] = iterator.next();
            i++;
        }
        return bytes;
    }

    /**
     * Boxes each byte into a new list; a null array gives null.
     */
    private List<Byte> byteToList(byte[] bytes) {
        if (bytes == null || bytes.length < 0) {
            return null;
        }
        List<Byte> list = new ArrayList<>();
        for (byte b : bytes) {
            list.add(new Byte(b));
        }
        return list;
    }

    /**
     * The body is read as a sequence of items, each led by a two-byte flag. Each branch moves
     * payload_pos past its item, so the loop ends once the position reaches the body size. Bodies
     * are expected to parse exactly; a truncated item throws from the list access.
     */
    public QuecTtlvCommandModel parsePayload(List<Byte> list) {
        QuecTtlvCommandModel payloadStruct = new QuecTtlvCommandModel();

        int packetID = readByteArrayShort(new byte[]{list.get(5), list.get(6)});
        int cmd = readByteArrayShort(new byte[]{list.get(7), list.get(8)});
        payloadStruct.setPacketID(packetID);
        payloadStruct.setCmd(cmd);
        List<TTLVData> payloads = new ArrayList<>();

        // Bytes 0-8 are header, length, checksum, packet id and command, so the body starts at
        // index 9.
        List<Byte> payloadBytesEncrypt = list.subList(9, list.size());

        List<Byte> payloadBytes = new ArrayList<>();
        // An empty body is never handed to the decryptor and yields a model with no payload list
        // set.
        if (this.encryptSwitch && payloadBytesEncrypt != null && !payloadBytesEncrypt.isEmpty()) {
            byte[] decryptData = new byte[0];
            try {
                decryptData = QuecAESUtils.decrypt(listToByte(payloadBytesEncrypt), this.encryptAesKey, this.encryptAesIV);
                QLog.i(TAG, "decrypt data: " + QuecHexStrBytesUtil.bytes2HexStr(decryptData));
            } catch (Exception e) {
                QLog.e(e.getMessage());
                // Decryption failure is rethrown unchecked, so it leaves crcSecurity and
                // packetSlice reports it.
                throw new IllegalStateException("decrypt error: " + e.getMessage(), e);
            }
            payloadBytes.addAll(byteToList(decryptData));
        } else {
            payloadBytes.addAll(payloadBytesEncrypt);
        }
        int payload_pos = 0;

        // When the body is empty, setPayloads is never called, so the model's payload list stays
        // unset rather than empty.
        if (payloadBytes.size() > 0) {
            while (payload_pos < payloadBytes.size()) {
                byte[] bytes = new byte[]{payloadBytes.get(payload_pos), payloadBytes.get(payload_pos + 1)};
                int flag = readByteArrayShort(bytes);

                // upper 13 bits: sequence id, lower 3 bits: data type
                int seq = ((flag >> 3) & 0x1FFF);
                // Example: flag 0x0009 gives sequence 1 and type 1, a boolean true.
                int id = (flag & 7);

                // Types 3 and 5 are both length-prefixed byte strings.
                if (id == 3 || id == 5) {
                    ParseBinaryData binaryData = parseBinary(payloadBytes, payload_pos + 2);
                    if (binaryData == null) {
                        // An empty byte string returns null; 4 skips the flag and the zero length,
                        // and no item is added.
                        payload_pos += 4;
                        continue;
                    } else {
                        payload_pos = binaryData.getOffset();
                        payloads.add(new TTLVData(seq, id, binaryData.getData()));
                        continue;
                    }
                } else if (id == 2) {
                    // The numeric parser returns the next item's offset along with a Double or a
                    // Long.
                    ParseNumData numData = parseEnumValue(payloadBytes, payload_pos + 2);
                    Class<?> fType = numData.getFType();
                    if ("Double".equals(fType.getSimpleName())) {
                        payloads.add(new TTLVData(seq, id, (Double) numData.getData()));
                    } else if ("Long".equals(fType.getSimpleName())) {
                        payloads.add(new TTLVData(seq, id, (Long) numData.getData()));
                    }
                    payload_pos = numData.getOffset();
                    continue;
                } else if (id == 1 || id == 0) {
                    // Types 0 and 1 carry the boolean in the type bits alone: 0 is false, 1 is
                    // true, and only the two flag bytes are used.
                    payloads.add(new TTLVData(seq, id, id == 1));
                    payload_pos += 2;
                    continue;
                } else if (id == 4) {
                    // Type 4 nests items and can recurse to any depth; its offset points past the
                    // last inner item.
                    ParseStructData structData = parseStruct(payloadBytes, payload_pos + 2);
                    payload_pos = structData.getOffset();
                    payloads.add(new TTLVData(seq, id, structData.getData()));
                    continue;
                } else {
                    // Any other type is taken to have no value bytes, so only its flag is skipped.
                    payload_pos += 2;
                }
            }
            payloadStruct.setPayloads(payloads);
        }
        return payloadStruct;
    }

    /**
     * Keeps the whole body as one byte array, decrypted when the switch is on. Unlike parsePayload
     * it calls the decryptor even for an empty body.
     */
    public QuecTtlvTransparentModel parseTransparentPayload(List<Byte> list) {
        QuecTtlvTransparentModel payloadStruct = new QuecTtlvTransparentModel();

        int packetID = readByteArrayShort(new byte[]{list.get(5), list.get(6)});
        int cmd = readByteArrayShort(new byte[]{list.get(7), list.get(8)});
        payloadStruct.setPacketID(packetID);
        // The command is stored as a short, which keeps only its low 16 bits.
        payloadStruct.setCmd((short) cmd);

        List<Byte> payloadBytesEncrypt = list.subList(9, list.size());
        List<Byte> payloadBytes = new ArrayList<>();
        if (this.encryptSwitch) {
            byte[] decryptData = new byte[0];
            try {
                decryptData = QuecAESUtils.decrypt(listToByte(payloadBytesEncrypt), this.encryptAesKey, this.encryptAesIV);
                QLog.i(TAG, "decrypt data: " + QuecHexStrBytesUtil.bytes2HexStr(decryptData));
            } catch (Exception e) {
                QLog.e(e.getMessage());
                throw new IllegalStateException("decrypt error: " + e.getMessage(), e);
            }
            payloadBytes.addAll(byteToList(decryptData));
        } else {
            payloadBytes.addAll(payloadBytesEncrypt);
        }
        payloadStruct.setPayloads(listToByte(payloadBytes));

        return payloadStruct;
    }

    /**
     * The struct body is a two-byte unsigned item count followed by that many items, decoded by
     * the same type rules as parsePayload. The returned offset is the position just past the last
     * item, or pos + 2 when the count is zero.
     */
    public ParseStructData parseStruct(List<Byte> payload_data, int pos) {
        byte[] bytes = {payload_data.get(pos), payload_data.get(pos + 1)};
        int subPayload_num = readByteArrayShort(bytes) & 0xFFFF;

        int subPayload_pos = pos + 2;
        List<TTLVData> subPayloadList = new ArrayList<>();

        if (subPayload_num > 0) {
            do {
                // The count is decremented first, so the continue statements below still reach the
                // loop test correctly.
                subPayload_num -= 1;
                byte[] subPayload_flag = {payload_data.get(subPayload_pos), payload_data.get(subPayload_pos + 1)};
                int flag = readByteArrayShort(subPayload_flag);

                // upper 13 bits: sequence id, lower 3 bits: data type
                int seq = ((flag >> 3) & 0x1FFF);
                int id = (flag & 7);

                if (id == 3 || id == 5) {
                    ParseBinaryData binaryData = parseBinary(payload_data, subPayload_pos + 2);
                    if (binaryData == null) {
                        // An empty byte string still counts as one item but adds nothing to the
                        // list.
                        subPayload_pos += 4;
                        continue;
                    } else {
                        subPayload_pos = binaryData.getOffset();
                        subPayloadList.add(new TTLVData(seq, id, binaryData.getData()));
                    }

                } else if (id == 2) {
                    ParseNumData numData = parseEnumValue(payload_data, subPayload_pos + 2);
                    Class<?> fType = numData.getFType();
                    if ("Double".equals(fType.getSimpleName())) {
                        subPayloadList.add(new TTLVData(seq, id, (Double) numData.getData()));
                    } else if ("Long".equals(fType.getSimpleName())) {
                        subPayloadList.add(new TTLVData(seq, id, (Long) numData.getData()));
                    }
                    subPayload_pos = numData.getOffset();
                    continue;
                } else if (id == 1 || id == 0) {
                    subPayloadList.add(new TTLVData(seq, id, id == 1));
                    subPayload_pos += 2;
                    continue;
                } else if (id == 4) {
                    // Nested structs recurse, and the parent resumes at the child's end offset.
                    ParseStructData structData = parseStruct(payload_data, subPayload_pos + 2);
                    subPayload_pos = structData.getOffset();
                    subPayloadList.add(new TTLVData(seq, id, structData.getData()));
                } else {
                    subPayload_pos += 2;
                }

            } while (subPayload_num > 0);
        }
        ParseStructData structData = new ParseStructData();
        structData.setOffset(subPayload_pos);
        structData.setData(subPayloadList);
        return structData;
    }

    /**
     * Reads a two-byte unsigned length at pos and copies that many bytes after it; the offset
     * returned is the first byte after the data. A length running past the list throws
     * IndexOutOfBoundsException, and a zero length returns null.
     */
    public ParseBinaryData parseBinary(List<Byte> payload_data, int pos) {

        byte[] bytes = new byte[]{payload_data.get(pos), payload_data.get(pos + 1)};
        int len = readByteArrayShort(bytes) & 0xFFFF;
        int data_pos = pos + 2;
        if (len > payload_data.size() - data_pos) {
            throw new IndexOutOfBoundsException("binary length " + len + " exceeds payload size " + payload_data.size());
        }
        if (len > 0) {
            Object[] binary_data = payload_data.subList(data_pos, data_pos + len).toArray();
            byte[] b_data = objectByteToSmallByte(objectArrayToByteArray(binary_data));
            ParseBinaryData binaryData = new ParseBinaryData();
            binaryData.setData(b_data);
            binaryData.setOffset(data_pos + len);
            return binaryData;
        }
        return null;
    }

    /**
     * The header byte holds the sign (bit 7), a decimal exponent (bits 3-6, 0 to 15) and the byte
     * count minus one (bits 0-2, giving 1 to 8). The magnitude that follows is big-endian, and the
     * offset returned points just past it.
     */
    public ParseNumData parseEnumValue(List<Byte> payload_data, int pos) {
        byte chunk = payload_data.get(pos);
        int exponent = (chunk >> 3) & 0x0F;
        // Example: header 0x89 has sign 1, exponent 1 and length 2; with bytes 0x04 0xD2 the
        // magnitude is 1234, so the result is -123.4.
        int length = (chunk & 0x07) + 1;
        int data_pos = pos + 1;
        List<Byte> bytes = payload_data.subList(data_pos, data_pos + length);
        List<Byte> unique = new ArrayList<>();
        unique.addAll(bytes);

        Object[] enum_data = unique.toArray();
        byte[] e_data = objectByteToSmallByte(objectArrayToByteArray(enum_data));
        // readByteArrayLong pads on the left with zeros, so up to eight bytes read as an unsigned
        // big-endian magnitude.
        long enumVaule = readByteArrayLong(e_data);
        int sign_bit = (chunk & 0xff) >>> 7;  // 使用无符号右移处理符号位
        if (sign_bit > 0) {
            enumVaule = 0 - enumVaule;
        }

        // Any non-zero exponent produces a Double and zero produces a Long, which parsePayload
        // tells apart by the class the returned ParseNumData reports.
        if (exponent > 0) {
            ParseNumData<Double> numData = new ParseNumData<Double>() {};
            numData.setOffset(data_pos + length);
            String numStr = String.valueOf(enumVaule);
            String newStr = String.valueOf(Math.pow(10, exponent));
            BigDecimal num1 = new BigDecimal(numStr);
            BigDecimal num2 = new BigDecimal(newStr);
            // The division keeps exactly exponent decimal places with half-up rounding before
            // converting to double; 1234 with exponent 2 gives "12.34".
            String enumValueDivide = num1.divide(num2, exponent, BigDecimal.ROUND_HALF_UP).toString();
            double resultDouble = Double.parseDouble(enumValueDivide);
            numData.setData(resultDouble);
            return numData;
        } else {
            ParseNumData<Long> numData = new ParseNumData<Long>() {};
            numData.setOffset(data_pos + length);
            numData.setData(enumVaule);
            return numData;
        }
    }

    /**
     * Removes the 0x55 that follows every 0xAA in a copy of the input, leaving the input list
     * itself unchanged.
     */
    public List<Byte> spliceBuffer(List<Byte> buf) {
        List<Byte> list = new ArrayList<>(buf);
        Byte first = null;
        Byte second = null;

        Iterator<Byte> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (first == null) {
                first = iterator.next();
                if (iterator.hasNext()) {
                    second = iterator.next();
                }
            } else {
                first = second;
                second = iterator.next();
            }
            // iterator.remove drops the 0x55 just returned. Example: AA 55 AA 55 becomes AA AA,
            // while AA AA passes through unchanged, which keeps a real header intact.
            if (first != null && second != null && first.byteValue() == (byte) 0xAA && second.byteValue() == 0x55) {
                QLog.i("remove 55");
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * Boxes each byte into a new list, keeping order.
     */
    private List<Byte> smallByteToObjectByte(byte[] dataByte) {
        int len = dataByte.length;
        List<Byte> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            list.add(new Byte(dataByte[i]));
        }
        return list;
    }

    /**
     * Unboxes each element; a null element throws.
     */
    private byte[] objectByteToSmallByte(Byte[] dataObject) {
        byte[] destination = new byte[dataObject.length];
        for (int i = 0; i < dataObject.length; i++) {
            destination[i] = (byte) dataObject[i];
        }
        return destination;
    }

    /**
     * Reads the two bytes as a big-endian signed short, so callers mask with 0xFFFF where an
     * unsigned value is needed.
     */
    private int readByteArrayShort(byte[] data) {
        short num = 0;
        // A shorter array is padded on the right, so a single byte 0x01 reads as 0x0100.
        if (data.length < 2) {
            byte[] newData = new byte[2];
            for (int i = 0; i < data.length; i++) {
                newData[i] = data[i];
            }
            data = newData;
        }

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream inputStream = new DataInputStream(byteArrayInputStream);
        try {
            num = inputStream.readShort();
            inputStream.close();
            byteArrayInputStream.close();
            return num;
        } catch (IOException e) {
            QLog.e(e.getMessage());
        }
        return num;
    }

    /**
     * Reads a big-endian long from up to eight bytes.
     */
    private long readByteArrayLong(byte[] data) {
        long num = 0;

        // Shorter arrays get zero bytes in front, so {0x04, 0xD2} reads as 1234.
        if (data.length < 8) {
            List<Byte> newData = new ArrayList<>();
            int missLength = 8 - data.length;
            for (int i = 0; i < missLength; i++) {
                newData.add(new Byte((byte) 0x00));
            }
            List<Byte> dataByte = smallByteToObjectByte(data);
            newData.addAll(dataByte);
            data = objectByteToSmallByte(objectArrayToByteArray(newData.toArray()));
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream inputStream = new DataInputStream(byteArrayInputStream);
        try {
            num = inputStream.readLong();
            inputStream.close();
            byteArrayInputStream.close();
            return num;
        } catch (IOException e) {
            QLog.e(e.getMessage());
        }
        return num;

    }

    /**
     * Reads a big-endian int, padding a shorter array with zeros on the right as
     * readByteArrayShort does.
     */
    private int readByteArrayInt(byte[] data) {
        int num = 0;
        if (data.length < 4) {
            byte[] newData = new byte[4];
            for (int i = 0; i < data.length; i++) {
                newData[i] = data[i];
            }
            data = newData;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream inputStream = new DataInputStream(byteArrayInputStream);
        try {
            num = inputStream.readInt();
            inputStream.close();
            byteArrayInputStream.close();
            return num;
        } catch (IOException e) {
            QLog.e(e.getMessage());
        }
        return num;
    }

    /**
     * Adds the first len bytes as signed values; the low eight bits equal those of the unsigned
     * sum. Example: 0x00 0x01 0x00 0x10 gives 0x11.
     */
    public byte sum_calculation(byte[] array, int len) {
        int number = 0;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                number = array[i];
            } else {
                number += array[i];
            }
        }
        return (byte) (number & 0xFF);
    }

    /**
     * Logs at info level under this class's tag.
     */
    private void log(String msg) {
        QLog.i(TAG, msg);
    }

}
