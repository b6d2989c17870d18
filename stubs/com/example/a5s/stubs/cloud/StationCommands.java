package com.example.a5s.stubs.cloud;

import com.galrenex.basic.common.utils.QuecAESUtils;
import com.galrenex.basic.common.utils.ttlv.DecodeTools;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data commands a simulated power station answers on its local channels (BLE, LAN), test
 * stand-in, not shipped: a property read (0x0011, answered 0x0012 with the same packet id, one
 * TTLV per property id asked), a write (0x0013, applied to the {@link PowerStation}, answered
 * 0x7036 with item 1 = 0 when every property took its value, or when it carries
 * high_frequency_reporting: that is the app's high-frequency request, its codes flags, not values)
 * and the station's reports (0x0014)
 * of the values that changed since the last one (the first, after the phone logs in or the app's
 * high-frequency request, of all its values). Values go out by the TSL's ids and types: BOOL as
 * TTLV type 0/1, numbers as type 2, a STRUCT as type 4 of its members. A read carries bare 2-byte
 * property ids, not TTLV: the station decodes frames with {@link Decoder}.
 */
public final class StationCommands {
    private final PowerStation station;
    private Map<String, Object> reported;
    private int highFrequencyRequests;

    public StationCommands(PowerStation station) {
        this.station = station;
        reported = Map.of();
    }

    /** The answer to a data command, or null when it is not one. */
    public QuecTtlvCommandModel answer(QuecTtlvCommandModel m) {
        List<TTLVData> out = new ArrayList<>();
        switch (m.getCmd()) {
            case 0x0011: {
                Map<String, Object> values = station.values();
                for (Object o : m.getPayloads()) {
                    PowerStation.Prop p = PowerStation.prop(((TTLVData<?>) o).getId());
                    if (p != null && values.containsKey(p.code)) out.add(ttlv(p, values.get(p.code)));
                }
                return command(0x0012, m.getPacketID(), out);
            }
            case 0x0013: {
                Map<String, Object> in = new LinkedHashMap<>();
                List<String> unknown = new ArrayList<>();
                for (Object o : m.getPayloads()) {
                    TTLVData<?> t = (TTLVData<?>) o;
                    PowerStation.Prop p = PowerStation.prop(t.getId());
                    if (p == null) unknown.add(String.valueOf(t.getId()));
                    else in.put(p.code, t.getData());
                }
                boolean ok = in.containsKey("high_frequency_reporting") ? station.requestHighFrequency().isEmpty()
                        : unknown.isEmpty() & station.write(in).isEmpty();
                out.add(new TTLVData<>(1, 2, ok ? 0L : 1L));
                return command(0x7036, m.getPacketID(), out);
            }
            default:
                return null;
        }
    }

    /** A report (0x0014) of the values changed since the last report, or null when none did. */
    public QuecTtlvCommandModel report(int packetId) {
        Map<String, Object> now = station.values();
        List<TTLVData> out = new ArrayList<>();
        if (highFrequencyRequests != station.highFrequencyRequests) { highFrequencyRequests = station.highFrequencyRequests; reported = Map.of(); }
        now.forEach((code, v) -> {
            PowerStation.Prop p = PowerStation.prop(code);
            if (p != null && !v.equals(reported.get(code))) out.add(ttlv(p, v));
        });
        reported = now;
        return out.isEmpty() ? null : command(0x0014, packetId, out);
    }

    /** The station's frame decoder: a read (0x0011) carries bare 2-byte property ids, taken here as items with no value. */
    public static final class Decoder extends DecodeTools {
        private boolean encrypted;

        @Override public void openEncryptSwitch() { super.openEncryptSwitch(); encrypted = true; }

        @Override public QuecTtlvCommandModel parsePayload(List<Byte> frame) {
            if (((frame.get(7) & 0xff) << 8 | (frame.get(8) & 0xff)) != 0x0011) return super.parsePayload(frame);
            byte[] ids = new byte[frame.size() - 9];
            for (int i = 0; i < ids.length; i++) ids[i] = frame.get(9 + i);
            try {
                if (encrypted && ids.length > 0) ids = QuecAESUtils.decrypt(ids, getEncryptAesKey(), getEncryptAesIV());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            List<TTLVData> asked = new ArrayList<>();
            for (int i = 0; i + 1 < ids.length; i += 2) asked.add(new TTLVData<>((ids[i] & 0xff) << 8 | (ids[i + 1] & 0xff), 0, false));
            return command(0x0011, (frame.get(5) & 0xff) << 8 | (frame.get(6) & 0xff), asked);
        }
    }

    private static TTLVData ttlv(PowerStation.Prop p, Object v) {
        switch (p.dataType) {
            case "BOOL": return new TTLVData<>(p.id, Boolean.TRUE.equals(v) ? 1 : 0, v);
            case "FLOAT": return new TTLVData<>(p.id, 2, ((Number) v).doubleValue());
            case "STRUCT": {
                List<TTLVData> members = new ArrayList<>();
                String[] specs = p.spec.split("\\|");
                for (int i = 0; i < specs.length; i++) {
                    Object m = ((Map<?, ?>) v).get(specs[i].split(":")[0]);
                    if (m != null) members.add(new TTLVData<>(i + 1, 2, ((Number) m).doubleValue()));
                }
                return new TTLVData<>(p.id, 4, members);
            }
            default: return new TTLVData<>(p.id, 2, ((Number) v).longValue());
        }
    }

    public static QuecTtlvCommandModel command(int cmd, int packetId, List<TTLVData> payloads) {
        QuecTtlvCommandModel m = new QuecTtlvCommandModel();
        m.setCmd(cmd);
        m.setPacketID(packetId);
        m.setPayloads(payloads);
        return m;
    }
}
