package com.example.a5s.stubs.cloud;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the vendor cloud's realtime device channel (test source, not shipped): an embedded
 * Moquette MQTT broker on 127.0.0.1 (TCP and WebSocket "/ws/v2") that the SDK's QuecMqttClient
 * connects to, with each simulated power station behind it. Topics as the SDK uses them: the app
 * publishes TTLV frames to q/1/d/qd{pk}{dk}/bus (0x0011 read ids, 0x0013 write values, or, with
 * high_frequency_reporting among its codes, the app's high-frequency request); the device
 * answers on q/2/d/qd{pk}{dk}/bus (0x0012 read reply with the same packet id, 0x0014
 * report of changed values); the cloud acks each frame on q/2/d/qd{pk}{dk}/ack_ as
 * {"type":"SENDACK","msgId":packet id,"status":"succ"|"fail"}, and the device's status goes
 * retained to q/2/d/qd{pk}{dk}/onl_ as {"type":"ONLINE","data":{"value":1|0}}. A user client
 * (id qu_{uid}_{time}) may read and write only the topics of devices bound or shared to that uid.
 */
public final class CloudBroker implements AutoCloseable {
    static final int READ = 0x0011, READ_REPLY = 0x0012, WRITE = 0x0013, REPORT = 0x0014;

    private final Server server = new Server();
    private final CloudStandIn cloud;
    private final int tcpPort, wsPort;
    private short packetId = 1000;

    private CloudBroker(CloudStandIn cloud) throws IOException {
        this.cloud = cloud;
        tcpPort = freePort();
        wsPort = freePort();
    }

    /**
     * Starts the broker beside the cloud stand-in; its bootstrap call then hands out tcpUrl(), and
     * the system property a5s.cloud.mqtt is set to tcpUrl().
     */
    public static CloudBroker start(CloudStandIn cloud) throws IOException {
        CloudBroker b = new CloudBroker(cloud);
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(b.tcpPort));
        p.setProperty("websocket_port", String.valueOf(b.wsPort));
        p.setProperty("websocket_path", "/ws/v2");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("immediate_buffer_flush", "true");
        b.server.startServer(new MemoryConfig(p), List.of(b.new Device()), null, null, b.new Access());
        cloud.mqttUrl = b.tcpUrl();
        System.setProperty("a5s.cloud.mqtt", b.tcpUrl());
        for (CloudStandIn.Device d : cloud.devices.values()) b.attach(d.station);
        cloud.deviceHooks.add(b::attach);
        return b;
    }

    /** The broker as Paho reaches it over TCP. */
    public String tcpUrl() { return "tcp://127.0.0.1:" + tcpPort; }

    /** The broker over WebSocket, in the form of the SDK's webSocketV2Url. */
    public String wsUrl() { return "ws://127.0.0.1:" + wsPort + "/ws/v2"; }

    @Override
    public void close() { server.stopServer(); }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    private static String topic(int dir, PowerStation s, String end) {
        return "q/" + dir + "/d/qd" + s.productKey + s.deviceKey + "/" + end;
    }

    private void attach(PowerStation s) {
        s.addListener((st, changed) -> publish(topic(2, st, "bus"), frame(REPORT, nextPacketId(), changed), false));
        s.addStatusListener(() -> online(s));
        s.addHighFrequencyListener(st -> publish(topic(2, st, "bus"), frame(REPORT, nextPacketId(), st.values()), false));
        online(s);
    }

    private void online(PowerStation s) {
        publish(topic(2, s, "onl_"), ("{\"type\":\"ONLINE\",\"data\":{\"value\":" + (s.isOnline() ? 1 : 0) + "}}")
                .getBytes(StandardCharsets.UTF_8), true);
    }

    private void publish(String topic, byte[] payload, boolean retain) {
        MqttPublishMessage m = new MqttPublishMessage(new MqttFixedHeader(MqttMessageType.PUBLISH, false, retain ? MqttQoS.AT_LEAST_ONCE : MqttQoS.AT_MOST_ONCE, retain, 0),
                new MqttPublishVariableHeader(topic, retain ? 1 : 0), Unpooled.wrappedBuffer(payload));
        server.internalPublish(m, "cloud");
    }

    private synchronized short nextPacketId() { return ++packetId; }

    /** The simulated device end: answers reads and takes writes published to its bus topic. */
    private final class Device extends AbstractInterceptHandler {
        @Override
        public String getID() { return "cloud-device"; }

        @Override
        public void onSessionLoopError(Throwable error) {
            // nothing to undo: each frame is handled on its own
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            String[] t = msg.getTopicName().split("/");
            if (t.length != 5 || !msg.getTopicName().startsWith("q/1/d/qd") || !t[4].equals("bus")) return;
            PowerStation s = cloud.device(t[3].substring(2, 8), t[3].substring(8));
            byte[] raw = new byte[msg.getPayload().readableBytes()];
            msg.getPayload().getBytes(msg.getPayload().readerIndex(), raw);
            if (s == null) return;
            byte[] f = unescape(raw);
            short id = (short) (((f[5] & 0xff) << 8) | (f[6] & 0xff));
            int cmd = ((f[7] & 0xff) << 8) | (f[8] & 0xff);
            int end = 4 + (((f[2] & 0xff) << 8) | (f[3] & 0xff));
            boolean ok = s.isOnline(); // nothing reaches an offline device: the send is acked as failed
            if (ok && cmd == READ) {
                Map<String, Object> all = s.values(), out = new LinkedHashMap<>();
                for (int i = 9; i + 1 < end; i += 2) {
                    PowerStation.Prop p = PowerStation.prop(((f[i] & 0xff) << 8) | (f[i + 1] & 0xff));
                    if (p != null) out.put(p.code, all.get(p.code));
                }
                publish(topic(2, s, "bus"), frame(READ_REPLY, id, out.isEmpty() ? all : out), false);
            } else if (ok && cmd == WRITE) {
                Map<String, Object> values = new LinkedHashMap<>();
                int[] at = {9};
                while (at[0] < end) {
                    int idType = ((f[at[0]] & 0xff) << 8) | (f[at[0] + 1] & 0xff);
                    at[0] += 2;
                    Object v = value(f, at, idType & 7);
                    PowerStation.Prop p = PowerStation.prop(idType >> 3);
                    if (p != null) values.put(p.code, v);
                }
                ok = values.containsKey("high_frequency_reporting") ? s.requestHighFrequency().isEmpty() : s.write(values).isEmpty();
            }
            publish(topic(2, s, "ack_"), ("{\"type\":\"SENDACK\",\"msgId\":" + (id & 0xffff) + ",\"status\":\""
                    + (ok ? "succ" : "fail") + "\"}").getBytes(StandardCharsets.UTF_8), false);
        }
    }

    /** Topic access by user client id qu_{uid}_{time}; other clients (the cloud itself) pass. */
    private final class Access implements IAuthorizatorPolicy {
        @Override
        public boolean canWrite(Topic topic, String user, String client) { return allowed(topic.toString(), client); }

        @Override
        public boolean canRead(Topic topic, String user, String client) { return allowed(topic.toString(), client); }

        private boolean allowed(String topic, String client) {
            if (client == null || !client.startsWith("qu_")) return true;
            String uid = client.substring(3, client.lastIndexOf('_'));
            if (topic.startsWith("q/1/u/")) return topic.startsWith("q/1/u/" + uid + "/");
            String[] t = topic.split("/");
            return t.length >= 4 && t[3].startsWith("qd") && t[3].length() > 8
                    && cloud.canUse(uid, t[3].substring(2, 8), t[3].substring(8));
        }
    }

    // ---- TTLV frames as the SDK's EncodeTools/DecodeTools write and read them ----

    /** AA AA, length (5 + payload), sum of the bytes after it, packet id, cmd, payload; then AA AA/AA 55 escaped. */
    static byte[] frame(int cmd, short id, Map<String, Object> values) {
        ByteArrayOutputStream pl = new ByteArrayOutputStream();
        values.forEach((code, v) -> {
            PowerStation.Prop p = PowerStation.prop(code);
            if (p == null || v == null) return;
            if (p.dataType.equals("BOOL")) {
                u16(pl, (p.id << 3) | (Boolean.TRUE.equals(v) ? 1 : 0));
            } else if (p.dataType.equals("STRUCT")) { // count, then the members (ids 1, 2, ... in spec order) as numbers
                String[] m = p.spec.split("\\|");
                u16(pl, (p.id << 3) | 4);
                u16(pl, m.length);
                for (int i = 0; i < m.length; i++) {
                    u16(pl, ((i + 1) << 3) | 2);
                    number(pl, String.valueOf(((Map<?, ?>) v).get(m[i].split(":")[0])));
                }
            } else if (p.dataType.equals("TEXT")) {
                byte[] b = String.valueOf(v).getBytes(StandardCharsets.UTF_8);
                u16(pl, (p.id << 3) | 3);
                u16(pl, b.length);
                pl.write(b, 0, b.length);
            } else {
                u16(pl, (p.id << 3) | 2);
                number(pl, String.valueOf(v));
            }
        });
        byte[] payload = pl.toByteArray();
        byte[] r = new byte[9 + payload.length];
        r[0] = (byte) 0xaa; r[1] = (byte) 0xaa;
        r[2] = (byte) ((5 + payload.length) >> 8); r[3] = (byte) (5 + payload.length);
        r[5] = (byte) (id >> 8); r[6] = (byte) id;
        r[7] = (byte) (cmd >> 8); r[8] = (byte) cmd;
        System.arraycopy(payload, 0, r, 9, payload.length);
        int sum = 0;
        for (int i = 5; i < r.length; i++) sum += r[i];
        r[4] = (byte) sum;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < r.length; i++) {
            out.write(r[i]);
            if (i >= 2 && i + 1 < r.length && r[i] == (byte) 0xaa && (r[i + 1] == (byte) 0x55 || r[i + 1] == (byte) 0xaa)) out.write(0x55);
        }
        return out.toByteArray();
    }

    static byte[] unescape(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            out.write(in[i]);
            if (i >= 2 && in[i] == (byte) 0xaa && i + 1 < in.length && in[i + 1] == 0x55) i++;
        }
        return out.toByteArray();
    }

    private static void u16(ByteArrayOutputStream o, int v) {
        o.write(v >> 8);
        o.write(v);
    }

    /** Number: first byte sign (0x80), decimal places (<<3), byte count - 1; then the magnitude big-endian. */
    private static void number(ByteArrayOutputStream o, String s) {
        boolean neg = s.startsWith("-");
        if (neg) s = s.substring(1);
        int dot = s.indexOf('.');
        String digits = s;
        int places = 0;
        if (dot >= 0) {
            String frac = s.substring(dot + 1).replaceAll("0+$", "");
            digits = s.substring(0, dot) + frac;
            places = frac.length();
        }
        long mag = Long.parseLong(digits);
        List<Byte> bytes = new ArrayList<>();
        do { bytes.add(0, (byte) mag); mag >>>= 8; } while (mag != 0);
        o.write((neg ? 0x80 : 0) | (places << 3) | (bytes.size() - 1));
        for (byte b : bytes) o.write(b);
    }

    private static Object value(byte[] f, int[] at, int type) {
        switch (type) {
            case 0: return false;
            case 1: return true;
            case 2: {
                int h = f[at[0]++] & 0xff;
                long mag = 0;
                for (int i = 0; i <= (h & 7); i++) mag = (mag << 8) | (f[at[0]++] & 0xff);
                int places = (h >> 3) & 0x0f;
                double v = ((h & 0x80) != 0 ? -mag : mag) / Math.pow(10, places);
                return places == 0 ? (Object) (long) v : (Object) v;
            }
            case 3: case 5: {
                int len = ((f[at[0]] & 0xff) << 8) | (f[at[0] + 1] & 0xff);
                String s = new String(f, at[0] + 2, len, StandardCharsets.UTF_8);
                at[0] += 2 + len;
                return s;
            }
            default: { // struct: count, then children; kept as their values in order
                int n = ((f[at[0]] & 0xff) << 8) | (f[at[0] + 1] & 0xff);
                at[0] += 2;
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    int idType = ((f[at[0]] & 0xff) << 8) | (f[at[0] + 1] & 0xff);
                    at[0] += 2;
                    l.add(value(f, at, idType & 7));
                }
                return l;
            }
        }
    }
}
