/*
 * Robolectric tests of the TTLV codec. EncodeTools turns a QuecTtlvCommandModel into a framed byte
 * array, and DecodeTools.packetSlice parses bytes back, passing each complete frame to onSuccess
 * and each problem as a message to onProcessing. Collector records both, so a test can assert a
 * single decoded frame and print the reports when that check fails. The tests round-trip items of
 * every type code used, feed one frame to a single decoder a byte at a time, build a frame by hand
 * whose item length overruns its body and then corrupt its checksum, and check that an AES key of
 * invalid length makes encoding throw.
 */
package com.galrenex.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galrenex.basic.common.utils.ttlv.DecodeTools;
import com.galrenex.basic.common.utils.ttlv.EncodeTools;
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataListener;
import com.galrenex.basic.common.utils.ttlv.model.EncodeResult;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtlvCodecTest {

    /**
     * Keeps decoded frames and processing messages in arrival order.
     */
    private static class Collector implements IParseDataListener {
        final List<QuecTtlvCommandModel> frames = new ArrayList<>();
        final List<String> reports = new ArrayList<>();

        @Override
        public void onSuccess(QuecTtlvCommandModel model) {
            frames.add(model);
        }

        @Override
        public void onProcessing(String msg) {
            reports.add(msg);
        }
    }

    @Test
    public void encodedFrameDecodesToTheSameItems() {
        // Nested items carried as the value of type-4 item 8.
        ArrayList<TTLVData> struct = new ArrayList<>();
        struct.add(new TTLVData<>(1, 1, true));
        struct.add(new TTLVData<>(2, 2, 42L));
        struct.add(new TTLVData<>(3, 3, "in".getBytes()));
        // Items 1 to 8 use type codes 0 through 5, including a negative, a zero and a fractional
        // number under type 2 and a nested list under type 4.
        List<TTLVData> payloads = new ArrayList<>(Arrays.asList(
                new TTLVData<>(1, 1, true),
                new TTLVData<>(2, 0, false),
                new TTLVData<>(3, 2, -300L),
                new TTLVData<>(4, 2, 0L),
                new TTLVData<>(5, 2, -12.25),
                // 0xAA 0x55 and 0xAA 0xAA in the payload are escaped on the wire
                new TTLVData<>(6, 3, new byte[]{1, (byte) 0xAA, 0x55, (byte) 0xAA, (byte) 0xAA, 2}),
                new TTLVData<>(7, 5, new byte[]{9, 8, 7}),
                new TTLVData<>(8, 4, struct)));
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        // 0x0013 is 19.
        model.setCmd(0x0013);
        model.setPayloads(payloads);

        EncodeResult encoded = EncodeTools.getInstance().startEncode(model);
        Collector collector = new Collector();
        new DecodeTools().packetSlice(encoded.getCmdData(), collector);

        // The reports go in the failure message, so a rejected frame shows why.
        assertEquals(collector.reports.toString(), 1, collector.frames.size());
        QuecTtlvCommandModel decoded = collector.frames.get(0);
        assertEquals(0x0013, decoded.getCmd());
        // getPacketId gives a short, so the decoded id is cast to short so the two compare as the
        // same type.
        assertEquals(encoded.getPacketId(), (short) decoded.getPacketID());
        assertItemsEqual(payloads, decoded.getPayloads());
    }

    @Test
    public void frameReadByteByByteDecodes() {
        List<TTLVData> payloads = new ArrayList<>(Arrays.asList(
                new TTLVData<>(6, 3, new byte[]{1, (byte) 0xAA, 0x55, 2})));
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        model.setCmd(0x0013);
        model.setPayloads(payloads);
        byte[] frame = EncodeTools.getInstance().startEncode(model).getCmdData();

        // one byte a read, so the escaped AA 55 arrives split between reads
        Collector collector = new Collector();
        DecodeTools decoder = new DecodeTools();
        // The same decoder gets every call, so it has to keep a partial frame between reads.
        for (byte b : frame) {
            decoder.packetSlice(new byte[]{b}, collector);
        }
        assertEquals(collector.reports.toString(), 1, collector.frames.size());
        assertItemsEqual(payloads, collector.frames.get(0).getPayloads());
    }

    @Test
    public void malformedFrameIsReportedNotThrown() {
        // item id 1, type 3 (bytes) claiming 16 bytes where only 2 follow
        byte[] body = {0x03, (byte) 0xE8, 0x00, 0x13, 0x00, 0x0B, 0x00, 0x10, 0x01, 0x02};
        // Five header bytes come before the body: 10 + 5 = 15 bytes in all.
        byte[] frame = new byte[body.length + 5];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0xAA;
        // 10 + 1 = 11.
        frame[3] = (byte) (body.length + 1);
        // The sum is taken over all 10 body bytes, so the frame passes the sum check and fails
        // only when the item is parsed.
        frame[4] = EncodeTools.getInstance().sum_calculation(body, body.length);
        System.arraycopy(body, 0, frame, 5, body.length);

        Collector collector = new Collector();
        new DecodeTools().packetSlice(frame, collector);
        assertTrue(collector.frames.isEmpty());
        assertEquals(1, collector.reports.size());
        // The parse failure arrives as one report that starts with "Exception error", not as an
        // exception out of packetSlice.
        assertTrue(collector.reports.get(0), collector.reports.get(0).startsWith("Exception error"));

        // One more than the correct sum makes the check fail, and "crc error" is then the only
        // report, because the body is not parsed.
        frame[4]++;
        // A fresh decoder, so no state carries over from the first pass.
        Collector badSum = new Collector();
        new DecodeTools().packetSlice(frame, badSum);
        assertTrue(badSum.frames.isEmpty());
        assertEquals(Arrays.asList("crc error"), badSum.reports);
    }

    @Test
    public void failedEncryptionIsThrownNotSentEmpty() {
        // A new instance instead of getInstance, so the encryption settings stay off the shared
        // encoder that the other tests use.
        EncodeTools tools = new EncodeTools();
        // 5 bytes is no AES key length
        tools.setEncryptAesKey(new byte[5]);
        tools.setEncryptAesIV("0123456789abcdef");
        tools.openEncryptSwitch();
        QuecTtlvCommandModel model = new QuecTtlvCommandModel();
        model.setCmd(0x0013);
        model.setPayloads(new ArrayList<>(Arrays.asList(new TTLVData<>(2, 2, 42L))));
        // Encoding must throw IllegalStateException rather than return a frame.
        assertThrows(IllegalStateException.class, () -> tools.startEncode(model));
    }

    @SuppressWarnings("unchecked")
    private static void assertItemsEqual(List<TTLVData> expected, List<TTLVData> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            TTLVData e = expected.get(i);
            TTLVData a = actual.get(i);
            assertEquals("id of item " + i, e.id, a.id);
            assertEquals("type of item " + e.id, e.type, a.type);
            if (e.data instanceof byte[]) {
                assertArrayEquals("item " + e.id, (byte[]) e.data, (byte[]) a.data);
            } else if (e.type == 4) {
                assertItemsEqual((List<TTLVData>) e.data, (List<TTLVData>) a.data);
            } else {
                assertEquals("item " + e.id, e.data, a.data);
            }
        }
    }
}
