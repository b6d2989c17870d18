/*
 * Builds outgoing TTLV frames from command models and transparent byte payloads, with optional AES
 * encryption, packet numbering, a checksum and byte escaping. A command model's TTLVData list is
 * first serialised by encodeReadPayloadToBuffer (IDs only, for commands 17 and 49) or by
 * encodePayloadToBuffer, which dispatches each item on its type to the binary, numeric and
 * recursive struct encoders; a transparent model supplies its bytes directly. The payload is then
 * encrypted if the switch is on, placed after a nine-byte header, summed into the checksum byte
 * and escaped by garbleBuffer. The singleton holds the packet counter and the encryption settings,
 * which every encode reads, so the key and IV should be set before the switch is opened.
 */
package com.galrenex.basic.common.utils.ttlv;

import com.galrenex.basic.common.utils.QuecAESUtils;
import com.galrenex.basic.common.utils.ttlv.model.DoubleNeedValue;
import com.galrenex.basic.common.utils.ttlv.model.EncodeResult;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvTransparentModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.galrenex.basic.queclog.QLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编码相关的
 */

public class EncodeTools {
    /**
     * Lazily created shared instance; every caller shares its packet counter and encryption
     * settings.
     */
    private static EncodeTools instance;
    /**
     * Last serial number handed out by getSerialNum; because it starts at 0, the first serial
     * returned is 1000.
     */
    private short packetID = 0;
    /**
     * Key and IV are passed unchanged to QuecAESUtils.encrypt on every encode while encryptSwitch
     * is on.
     */
    private byte[] encryptAesKey;
    private String encryptAesIV = null;
    /**
     * When true, both startEncode variants encrypt the payload before framing; it is off by
     * default.
     */
    private boolean encryptSwitch = false;

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from building two instances.
     */
    public static EncodeTools getInstance() {
        if (instance == null) {
            synchronized (EncodeTools.class) {
                if (instance == null) {
                    instance = new EncodeTools();
                }
            }
        }
        return instance;
    }

    public short getPacketID() {
        return packetID;
    }

    public byte[] getEncryptAesKey() {
        return encryptAesKey;
    }

    /**
     * Stored by reference as given; the next encode with the switch on uses it.
     */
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
        encryptSwitch = true;
    }

    public void closeEncryptSwitch() {
        encryptSwitch = false;
    }

    public EncodeResult startEncode(QuecTtlvCommandModel data) {
        return startEncode(data, false);
    }

    /**
     * Frame layout: bytes 0-1 are 0xAA 0xAA, bytes 2-3 are the big-endian length of everything
     * from byte 4 on, byte 4 is the checksum, bytes 5-6 the packet id, bytes 7-8 the command, then
     * the payload. With inputhasPacketID false a new serial number is drawn; otherwise the model's
     * packet id is used.
     */
    public EncodeResult startEncode(QuecTtlvCommandModel data, boolean inputhasPacketID) {
        List<TTLVData> needSendData = data.getPayloads();
        short cmd = (short) data.getCmd();
        EncodeResult encodeResult = new EncodeResult();
        byte[] needSendPayload;
        // Commands 17 and 49 carry only the 2-byte IDs of the requested items; every other command
        // carries fully encoded TTLV items.
        if (cmd == 17 || cmd == 49) {
            needSendPayload = encodeReadPayloadToBuffer(needSendData);
        } else {
            needSendPayload = encodePayloadToBuffer(needSendData);
        }
        // An empty payload is never encrypted. If encryption throws, no frame is built and the
        // error reaches the caller.
        if (encryptSwitch && needSendPayload.length > 0) {
            try {
                needSendPayload = QuecAESUtils.encrypt(needSendPayload, encryptAesKey, encryptAesIV);
            } catch (Exception e) {
                QLog.e(e.getMessage());
                throw new IllegalStateException("encrypt error: " + e.getMessage(), e);
            }
        }
        // Example: a 3-byte payload gives totalLen 12 and packetLen 8, which covers bytes 4 to 11.
        int totalLen = 9 + needSendPayload.length;
        byte[] result = new byte[totalLen];
        result[0] = (byte) 0xaa;
        result[1] = (byte) 0xaa;
        int packetLen = 5 + needSendPayload.length;
        result[2] = (byte) ((packetLen >> 8) & 0xff);
        result[3] = (byte) (packetLen & 0xff);
        //SNUM
        short slength;
        if (inputhasPacketID) {
            slength = (short) (data.getPacketID() & 0xffff);
        } else {
            slength = getSerialNum();
        }
        result[5] = (byte) ((slength >> 8) & 0xff);
        result[6] = (byte) (slength & 0xff);
        //CMD
        result[7] = (byte) ((cmd >> 8) & 0xff);
        result[8] = (byte) (cmd & 0xff);
        //contents
        if (needSendPayload.length > 0) {
            for (int j = 0; j < needSendPayload.length; j++) {
                result[j + 9] = needSendPayload[j];
            }
        }
        // sum_check
        byte[] sum_check_temp = Arrays.copyOfRange(result, 5, result.length);
        // The checksum covers bytes 5 to the end (packet id, command, payload) and is computed
        // before escaping, so the 0x55 bytes inserted later are neither summed nor counted in the
        // length field.
        result[4] = sum_calculation(sum_check_temp, sum_check_temp.length);
        result = garbleBuffer(result);
        // Packs the command into the upper 16 bits and the packet id into the lower bits; command
        // 19 with id 1000 gives 0x001303E8.
        encodeResult.setCmdKey(cmd << 16 | slength);
        encodeResult.setCmdData(result);
        encodeResult.setCmd(cmd);
        encodeResult.setPacketId(slength);
        return encodeResult;
    }

    /**
     * Frames an already encoded byte payload with the same header, checksum and escaping as the
     * command variant. Unlike that variant, this one encrypts even an empty payload, and a null
     * packet id in the model draws a new serial number.
     */
    public EncodeResult startEncode(QuecTtlvTransparentModel cmd) {
        byte[] xmodulecontent = cmd.getPayloads();
        //encrypt
        if (encryptSwitch) {
            try {
                xmodulecontent = QuecAESUtils.encrypt(xmodulecontent, encryptAesKey, encryptAesIV);
            } catch (Exception e) {
                QLog.e(e.getMessage());
                throw new IllegalStateException("encrypt error: " + e.getMessage(), e);
            }
        }
        Integer packetId = cmd.getPacketID();
        short cmdType = cmd.getCmd();
        int totalLen = 9 + xmodulecontent.length;
        int packetLen = 5 + xmodulecontent.length;
        byte[] result = new byte[totalLen];
        result[0] = (byte) 0xaa;
        result[1] = (byte) 0xaa;
        result[2] = (byte) ((packetLen >> 8) & 0xff);
        result[3] = (byte) (packetLen & 0xff);
        //SNUM
        short packetID;
        if (packetId != null) {
            packetID = (short) (packetId & 0xffff);
        } else {
            packetID = getSerialNum();
        }
        result[5] = (byte) ((packetID >> 8) & 0xff);
        result[6] = (byte) (packetID & 0xff);
        //CMD
        result[7] = (byte) ((cmdType >> 8) & 0xff);
        result[8] = (byte) (cmdType & 0xff);
        //contents
        if (xmodulecontent.length > 0) {
            System.arraycopy(xmodulecontent, 0, result, 9, xmodulecontent.length);
        }
        //sum_check
        byte[] sum_check_temp = Arrays.copyOfRange(result, 5, result.length);
        result[4] = sum_calculation(sum_check_temp, sum_check_temp.length);
        //Garble
        result = garbleBuffer(result);
        EncodeResult encodeResult = new EncodeResult();
        encodeResult.setCmdKey(cmdType << 16 | packetID);
        encodeResult.setCmdData(result);
        encodeResult.setCmd(cmdType);
        encodeResult.setPacketId(packetID);
        return encodeResult;
    }


    /**
     * garble: insert 0x55 after an 0xAA that is followed by 0x55 or 0xAA
     */
    public byte[] garbleBuffer(byte[] data) {
        byte[] newBuffer;
        List<Byte> tempList = smallByteToObjectByte(Arrays.copyOfRange(data, 0, data.length));
        // Scanning starts at index 2 so the 0xAA 0xAA start marker is left alone, and size() is
        // re-read on each pass because the list grows. After an insert, i++ skips the new 0x55 so
        // the next pass tests the original follower: AA AA AA becomes AA 55 AA 55 AA, and a final
        // 0xAA with no follower is left as it is.
        for (int i = 2; i < tempList.size() - 1; i++) {
            Byte fir = tempList.get(i);
            Byte las = tempList.get(i + 1);
            if (fir.byteValue() == (byte) 0xAA && las.byteValue() == (byte) 0x55) {
                QLog.i("add 55");
                tempList.add(i + 1, (byte) 0x55);
                i++;
            } else if (fir.byteValue() == (byte) 0xAA && las.byteValue() == (byte) 0xAA) {
                QLog.i("add 55");
                tempList.add(i + 1, (byte) 0x55);
                i++;
            }
        }
        // The grown list is unboxed into a new array, one byte longer than the input for each
        // inserted 0x55.
        newBuffer = objectByteToSmallByte(objectArrayToByteArray(tempList.toArray()));
        return newBuffer;
    }

    /**
     * Adds the first len bytes as signed values and keeps the low 8 bits, which equals the
     * unsigned sum modulo 256; for example, 0x03 and 0xE8 give 3 + (-24) = -21, stored as 0xEB. A
     * len of 0 yields 0.
     */
    public byte sum_calculation(byte[] buffer, int len) {
        int sum = 0;
        int i;
        for (i = 0; i < len; i++) {
            if (i == 0) {
                sum = buffer[i];
            } else {
                sum = sum + buffer[i];
            }
        }
        return (byte) (sum & 0xFF);
    }

    /**
     * Pre-increments the short counter. Values below 1000, and the wrap past 32767 to a negative
     * short, both fail the range test and reset the counter to 1000, so the numbers handed out run
     * from 1000 to 32767 and then repeat.
     */
    public short getSerialNum() {
        packetID++;
        if (packetID >= 1000 && packetID < 65535) {
            return packetID;
        }
        packetID = 1000;
        return packetID;
    }

    /**
     * 编码 read 指令数据
     */
    public byte[] encodeReadPayloadToBuffer(List<TTLVData> data) {
        //ID
        List<Byte> tempList = new ArrayList<Byte>();
        // Each ID becomes two big-endian bytes taken from its low 16 bits; an empty list yields an
        // empty array.
        for (int i = 0; i < data.size(); i++) {
            tempList.addAll(smallByteToObjectByte(getByteByShort(data.get(i).id)));
        }
        return objectByteToSmallByte(objectArrayToByteArray(tempList.toArray()));
    }

    /**
     * 编码其他指令数据
     */
    public byte[] encodePayloadToBuffer(List<TTLVData> data) {
        byte[] newBuffer;
        List<Byte> tempList = new ArrayList<Byte>();
        for (int i = 0; i < data.size(); i++) {
            TTLVData ttlv_data = data.get(i);
            // Items whose ttlv flag is false are written as a bare 2-byte ID with no type bits.
            if (!ttlv_data.ttlv) {
                //只有ID
                tempList.addAll(smallByteToObjectByte(getByteByShort(ttlv_data.id)));
            } else {
                //ID TYPE
                short ID_TYPE = (short) ((((short) ttlv_data.id << 3) & 0xfff8)
                        + ((short) ttlv_data.type & 0x0007));
                // ID_TYPE keeps the low 13 bits of id in the top of the short and the type in the
                // bottom 3 bits; id 5 with type 2 gives 5<<3 + 2 = 42, written as 0x00 0x2A.
                List<Byte> id_buffer = smallByteToObjectByte(getByteByShort(ID_TYPE));
                // Types 0 and 1 are written as ID_TYPE alone, types 3 and 5 as a length-prefixed
                // byte string, type 2 as a sign/size header plus magnitude, and type 4 as a struct
                // that writes its own ID_TYPE; types 6 and 7 write nothing, not even the ID.
                if (ttlv_data.type == 0 || ttlv_data.type == 1) {
                    //只有ID TYPE
                    tempList.addAll(id_buffer);
                } else if (ttlv_data.type == 3 || ttlv_data.type == 5) {
                    //ID TYPE LENGTH VALUE
                    byte[] result = objectByteToSmallByte(encodeBinary(ttlv_data));
                    tempList.addAll(id_buffer);
                    tempList.addAll(smallByteToObjectByte(result));
                } else if (ttlv_data.type == 2) {
                    //ID TYPE LENGTH VALUE
                    byte[] result = objectByteToSmallByte(encodeEnumValue(ttlv_data));
                    tempList.addAll(id_buffer);
                    tempList.addAll(smallByteToObjectByte(result));
                } else if (ttlv_data.type == 4) {
                    //Struct 编码
                    tempList.addAll(encodeStructPayload(ttlv_data));
                }
            }
        }
        newBuffer = objectByteToSmallByte(objectArrayToByteArray(tempList.toArray()));
        return newBuffer;
    }

    /**
     * Writes the struct's ID_TYPE, then a 2-byte count equal to the child list size, then each
     * child encoded with the same type rules as top-level items, recursing for nested structs.
     * Data that is null, the string "" or "null", or any value whose class is not ArrayList is
     * treated as an empty struct with count 0. Children whose ttlv flag is false add no bytes but
     * are still included in the count.
     */
    private List<Byte> encodeStructPayload(TTLVData data) {
        List<Byte> result = new ArrayList<>();
        List<TTLVData> structData;
        if (data.getData() != null && !"".equals(data.getData()) && !"null".equals(data.getData())) {
            if (data.getData().getClass().getSimpleName().equals("ArrayList")) {
                structData = (List<TTLVData>) data.getData();
            } else {
                structData = new ArrayList<>();
            }
        } else {
            structData = new ArrayList<>();
        }

        //ID TYPE
        short ID_TYPE = (short) ((((short) data.id << 3) & 0xfff8)
                + ((short) data.type & 0x0007));
        result.addAll(smallByteToObjectByte(getByteByShort(ID_TYPE)));
        //节点数量
        result.addAll(smallByteToObjectByte(getByteByShort(structData.size())));
        for (int i = 0; i < structData.size(); i++) {
            TTLVData structChild = structData.get(i);
            if (structChild.ttlv) {
                //ID TYPE
                short ID_TYPE_CHILD = (short) ((((short) structChild.id << 3) & 0xfff8)
                        + ((short) structChild.type & 0x0007));
                List<Byte> id_buffer = smallByteToObjectByte(getByteByShort(ID_TYPE_CHILD));
                if (structChild.type == 0 || structChild.type == 1) {
                    //只有ID TYPE
                    result.addAll(id_buffer);
                } else if (structChild.type == 3 || structChild.type == 5) {
                    //ID TYPE LENGTH VALUE
                    byte[] resultBinary = objectByteToSmallByte(encodeBinary(structChild));
                    result.addAll(id_buffer);
                    result.addAll(smallByteToObjectByte(resultBinary));
                } else if (structChild.type == 2) {
                    //ID TYPE LENGTH VALUE
                    byte[] resultEnum = objectByteToSmallByte(encodeEnumValue(structChild));
                    result.addAll(id_buffer);
                    result.addAll(smallByteToObjectByte(resultEnum));
                } else if (structChild.type == 4) {
                    //结构体编码
                    result.addAll(encodeStructPayload(structChild));
                }
            }
        }
        return result;
    }

    /**
     * short转byte[]
     *
     * @param s short
     * @return byte[]
     */
    private byte[] getByteByShort(int s) {
        // DataOutputStream writes the low 16 bits of s big-endian, so 300 gives 0x01 0x2C and
        // 70000 keeps only 0x11 0x70; null is returned if the stream throws.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] b = null;
        try {
            dos.writeShort(s);
            b = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (IOException e) {
            QLog.e(e.getMessage());
        }
        return b;
    }

    /**
     * long转byte[]
     *
     * @param l long
     * @return byte[]
     */
    private byte[] getByteByLong(long l) {
        // Always writes eight big-endian bytes; null is returned only if the stream throws.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] b = null;
        try {
            dos.writeLong(l);
            b = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (IOException e) {
            QLog.e(e.getMessage());
        }
        return b;
    }

    /**
     * 对数据类型是Byte[] 的数据data进行编码
     */
    private Byte[] encodeBinary(TTLVData data) {
        // Only a byte[] value is accepted: any other type throws IllegalArgumentException, and a
        // null value fails on getClass(). The result is a 2-byte big-endian length followed by the
        // bytes, so an empty array encodes as 0x00 0x00.
        if (!data.getData().getClass().getSimpleName().equals("byte[]")) {
            throw new IllegalArgumentException("Illegal data parameter type");
        }
        byte[] resultLength;
        if (data.getData() != null && "" != data.getData() && !"null".equals(data.getData())) {
            byte[] inputValue = (byte[]) data.getData();
            //Length 两个字节
            resultLength = getByteByShort(inputValue.length);
            List<Byte> secondTempList = new ArrayList<>();
            secondTempList.addAll(smallByteToObjectByte(resultLength));
            secondTempList.addAll(smallByteToObjectByte(inputValue));
            return objectArrayToByteArray(secondTempList.toArray());
        } else {
            return new Byte[0];
        }

    }

    /**
     * Each element must be a Byte; any other object fails the cast with ClassCastException.
     */
    private Byte[] objectArrayToByteArray(Object[] resultList) {
        Byte[] secondResultByte = new Byte[resultList.length];
        for (int i = 0; i < resultList.length; i++) {
            secondResultByte[i] = (Byte) resultList[i];
        }
        return secondResultByte;
    }

    private List<Byte> smallByteToObjectByte(byte[] bytes) {
        int length = bytes.length;
        List<Byte> listByte = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            listByte.add(new Byte(bytes[i]));
        }
        return listByte;
    }

    /**
     * Unboxes element by element; a null element throws NullPointerException.
     */
    private byte[] objectByteToSmallByte(Byte[] input) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = input[i];
        }
        return output;
    }

    private Byte[] encodeEnumValue(TTLVData data) {
        Byte[] resultLength = new Byte[0];
        // A missing value (null, "" or "null") returns an empty array, so the caller writes only
        // the ID_TYPE with no value bytes.
        if (data.getData() == null || "".equals(data.getData()) || "null".equals(data.getData())) {
            return resultLength;
        }
        // Strings containing a dot are encoded as decimals and other strings as integers; Long and
        // Double map directly, and any other class, Integer included, is rejected.
        String valueType = data.getData().getClass().getSimpleName();
        if (valueType.equals("String")) {
            if (data.getData().toString().contains(".")) {
                resultLength = getDoubleResult(data.getData().toString());
            } else {
                resultLength = getLongResult(data.getData().toString());
            }
        } else if (valueType.equals("Long")) {
            resultLength = getLongResult(data.getData().toString());
        } else if (valueType.equals("Double")) {
            resultLength = getDoubleResult(data.getData().toString());
        } else {
            throw new IllegalArgumentException("Illegal data parameter type");
        }
        return resultLength;
    }

    /**
     * 获取Long整型的编码字符数组
     */
    private Byte[] getLongResult(String data) {
        // Header byte: bit 7 is the sign and the low bits hold the magnitude byte count minus one,
        // followed by the minimal big-endian magnitude. Example: -300 has magnitude 0x012C (two
        // bytes), giving 0x81 0x01 0x2C, while 0 gives 0x00 0x00. A non-numeric string throws
        // NumberFormatException from parseLong.
        byte m = (byte) 0b10000000;
        Long v = Long.parseLong(data);
        byte[] retByte = new byte[1];
        List<Byte> middleBytes;
        if (v < 0) {
            retByte[0] = m;
            v = (long) 0 - v;
        } else {
            retByte[0] = 0;
        }
        if (v != 0) {
            middleBytes = long2ByteArray_Big_Endian(v);
        } else {
            middleBytes = new ArrayList<>();
            middleBytes.add((byte) 0);
        }
        retByte[0] = (byte) (retByte[0] | (middleBytes.size() - 1));
        List<Byte> secondTempList = new ArrayList<>();
        secondTempList.add(retByte[0]);
        secondTempList.addAll(middleBytes);
        return objectArrayToByteArray(secondTempList.toArray());
    }

    /**
     * 获取Double类型的编码字符数组
     */
    private Byte[] getDoubleResult(String data) {
        // Header byte: bit 7 is the sign, bits 3-6 hold the decimal place count from
        // extractDouble, and the low 3 bits hold the magnitude byte count minus one. Example:
        // -1.25 becomes value 125 with 2 places and the single byte 0x7D, so the header is 0x80 |
        // 2<<3 | 0 = 0x90 and the output is 0x90 0x7D.
        byte m = (byte) 0b10000000;
        Double v = Double.parseDouble(data);
        byte[] retByte = new byte[1];
        if (v < 0) {
            retByte[0] = m;
            v = 0 - v;
        } else {
            retByte[0] = 0;
        }
        DoubleNeedValue doubleNeedValue = extractDouble(v);
        List<Byte> middleBytes = long2ByteArray_Big_Endian(doubleNeedValue.getValue());
        // extractDouble is capped at 15 fraction digits, so count << 3 stays within bits 3-6.
        retByte[0] = (byte) (retByte[0] | (doubleNeedValue.getCount() << 3));
        retByte[0] = (byte) (retByte[0] | (middleBytes.size() - 1));
        List<Byte> secondTempList = new ArrayList<>();
        secondTempList.add(retByte[0]);
        secondTempList.addAll(middleBytes);
        return objectArrayToByteArray(secondTempList.toArray());
    }

    private List<Byte> u64_buffer(Long data) {
        List<Byte> result = new ArrayList<>();
        byte[] tempbyte = getByteByLong(data);
        for (int i = 0; i < tempbyte.length; i++) {
            result.add(tempbyte[i]);
        }
        return result;
    }

    /**
     * Returns the big-endian bytes of value with leading zero bytes dropped; 300 gives 0x01 0x2C,
     * and 0 gives a single 0x00, so the result is never empty.
     */
    private List<Byte> long2ByteArray_Big_Endian(long value) {
        List<Byte> result = new ArrayList<>();
        if (value == 0) {
            result.add((byte) 0);
            return result;
        }
        //最大的long可以用8个字节存储
        byte[] bs = new byte[8];
        for (int i = 0; i < 8; i++) {
            bs[8 - 1 - i] = (byte) ((value >> (8 * i)) & (0xFF));
        }
        // start flips at the first non-zero byte, and zero bytes after it are kept, so 0x010000
        // yields 01 00 00.
        boolean start = false;
        for (int i = 0; i < 8; i++) {
            if (start) {
                result.add(bs[i]);
            } else {
                if ((bs[i] & 0xff) > 0) {
                    start = true;
                    result.add(bs[i]);
                }
            }
        }
        return result;
    }

    /**
     * 提取指定double类型数据的有效值value,和小数位数count
     */
    private DoubleNeedValue extractDouble(Double o) {
        // Formats with the default locale, at most 15 fraction digits and no grouping, then splits
        // at the decimal separator after turning any comma into a dot. The digits on both sides
        // are joined into one integer and the fraction length becomes the count: 0.5 gives value 5
        // with count 1, 1.05 gives 105 with count 2, and a whole number gives its integer part
        // with count 0.
        DoubleNeedValue result = new DoubleNeedValue();
        NumberFormat nf = NumberFormat.getInstance();
        // 保留15位小数
        nf.setMaximumFractionDigits(15);
        // 如果想去除千位符,如果不需要格式化,则可以直接用String.valueOf()
        nf.setGroupingUsed(false);
        String s = nf.format(o);
        try {
            // 此处表示用.截取
            String[] strings = s.replace(",", ".").split("\\.");
            String integerNum = strings[0];
            if (strings.length == 1) {
                result.setValue(Long.parseLong(integerNum));
                result.setCount(0);
            } else {
                String decimalNum = strings[1];
                Long v = Long.parseLong(decimalNum);
                if (v > 0) {
                    // 将末尾多余的0去掉
                    decimalNum = decimalNum.replaceAll("0+$", "");
                    result.setValue(Long.parseLong(integerNum + decimalNum));
                    result.setCount(decimalNum.length());
                } else {
                    // A fraction that parses to zero is rejected here. This exception, like any
                    // other failure in the block such as too many digits for a long, is caught
                    // below and logged, and the result is returned without this method setting its
                    // fields.
                    throw new IllegalArgumentException("Illegal parameter type");
                }
            }
        } catch (Exception e) {
            QLog.e(e.getMessage());
        }
        return result;
    }

}
