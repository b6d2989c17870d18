package com.example.a5s.stubs.lan;

import com.example.a5s.stubs.cloud.PowerStation;
import com.example.a5s.stubs.cloud.StationCommands;
import com.galrenex.basic.common.utils.ttlv.DecodeTools;
import com.galrenex.basic.common.utils.ttlv.EncodeTools;
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataListener;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * A simulated power station on the local network (test stand-in, not shipped), on this machine:
 * the side the SDK's Wi-Fi (LAN) channel looks for. It answers the discovery query (UDP 0x7030 on
 * port 6606) with 0x7031 (3 product key, 4 device key, 5 address, 6 TCP port, 7 version) and
 * serves the TCP session on port 6607 (or a free one when that is taken; the answer names it):
 * random (0x7032), login (0x7034: SHA-256 of "hex(auth key);random", then AES with the auth key
 * and the random, as over BLE), heartbeat (0x7037) and the data commands of
 * {@link StationCommands}, shared with the BLE station. The phone and the station share this
 * machine and port 6606: the SDK binds it on every address and sends its query to the loopback
 * address (its broadcast address for a Wi-Fi address no interface here holds), so the station
 * listens on the address the setting a5s.lan.host names (default 127.0.0.1, where the query
 * lands) and answers to another loopback address, 127.0.0.2, which only the phone's socket takes.
 * Start it once the phone's socket holds the port (QuecUdpSocketManager.getInstance()): the SDK
 * sets SO_REUSEADDR only after binding, so a station bound first would keep it from binding.
 */
public final class LanStation implements AutoCloseable {
    static final int UDP_PORT = 6606, TCP_PORT = 6607;

    private final PowerStation station;
    private final String authKey;
    private final String host = System.getProperty("a5s.lan.host", "127.0.0.1");
    private final SecureRandom rnd = new SecureRandom();
    private volatile boolean open = true;
    private DatagramSocket udp;
    private ServerSocket tcp;

    /** A station already bound to its owner, whose local channels log in with authKey (Base64), as the cloud hands it out. */
    public LanStation(PowerStation station, String authKey) {
        this.station = station;
        this.authKey = authKey;
    }

    /** Joins the network: answers discovery and takes TCP sessions until closed. */
    public LanStation start() throws Exception {
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        try {
            tcp.bind(new InetSocketAddress(host, TCP_PORT));
        } catch (BindException e) {
            tcp.bind(new InetSocketAddress(host, 0));
        }
        thread("lan-station-udp", this::discovery);
        thread("lan-station-tcp", () -> {
            while (open) {
                Socket s = tcp.accept();
                thread("lan-station-session", () -> session(s));
            }
        });
        return this;
    }

    @Override
    public void close() throws Exception {
        open = false;
        tcp.close();
        if (udp != null) udp.close();
    }

    private void discovery() throws Exception {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(host, UDP_PORT));
        InetAddress phone = InetAddress.getByAddress(new byte[]{127, 0, 0, 2});
        byte[] buf = new byte[2048];
        while (open) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            udp.receive(in);
            List<QuecTtlvCommandModel> got = decode(new DecodeTools(), Arrays.copyOf(buf, in.getLength()));
            for (QuecTtlvCommandModel m : got) {
                if (m.getCmd() != 0x7030) continue;
                List<TTLVData> out = new ArrayList<>();
                out.add(text(3, station.productKey));
                out.add(text(4, station.deviceKey));
                out.add(text(5, host));
                out.add(new TTLVData<>(6, 2, (long) tcp.getLocalPort()));
                out.add(new TTLVData<>(7, 2, 1L));
                byte[] answer = new EncodeTools().startEncode(StationCommands.command(0x7031, m.getPacketID(), out), true).getCmdData();
                udp.send(new DatagramPacket(answer, answer.length, phone, UDP_PORT));
            }
        }
    }

    /** One TCP session: random, login, then the data commands, and reports while it lasts. */
    private void session(Socket s) throws Exception {
        EncodeTools encoder = new EncodeTools();
        DecodeTools decoder = new StationCommands.Decoder();
        OutputStream os = s.getOutputStream();
        String random = "";
        StationCommands commands = null;
        int reportId = 0x4000;
        InputStream is = s.getInputStream();
        byte[] buf = new byte[4096];
        s.setSoTimeout(500);
        try (s) {
            while (open) {
                int n;
                try {
                    n = is.read(buf);
                } catch (java.net.SocketTimeoutException idle) {
                    QuecTtlvCommandModel r = commands == null ? null : commands.report(reportId);
                    if (r != null) { reportId++; write(os, encoder, r); }
                    continue;
                }
                if (n < 0) return;
                for (QuecTtlvCommandModel m : decode(decoder, Arrays.copyOf(buf, n))) {
                    List<TTLVData> out = new ArrayList<>();
                    switch (m.getCmd()) {
                        case 0x7032:
                            random = hexOf(bytes(8)).toUpperCase();
                            out.add(text(1, random));
                            write(os, encoder, StationCommands.command(0x7033, m.getPacketID(), out));
                            break;
                        case 0x7034: {
                            byte[] key = Base64.getDecoder().decode(authKey);
                            boolean ok = !random.isEmpty() && sha256(hexOf(key) + ";" + random).equals(string(m, 2));
                            out.add(new TTLVData<>(3, 2, ok ? 0L : 1L));
                            write(os, encoder, StationCommands.command(0x7035, m.getPacketID(), out));
                            if (ok) {
                                encoder.setEncryptAesKey(key); encoder.setEncryptAesIV(random); encoder.openEncryptSwitch();
                                decoder.setEncryptAesKey(key); decoder.setEncryptAesIV(random); decoder.openEncryptSwitch();
                                commands = new StationCommands(station);
                            }
                            break;
                        }
                        case 0x7037:
                            write(os, encoder, StationCommands.command(0x7038, m.getPacketID(), out));
                            break;
                        default: {
                            QuecTtlvCommandModel a = commands == null ? null : commands.answer(m);
                            if (a != null) write(os, encoder, a);
                        }
                    }
                }
            }
        }
    }

    private static void write(OutputStream os, EncodeTools encoder, QuecTtlvCommandModel m) throws Exception {
        os.write(encoder.startEncode(m, true).getCmdData());
        os.flush();
    }

    private static List<QuecTtlvCommandModel> decode(DecodeTools decoder, byte[] bytes) {
        List<QuecTtlvCommandModel> got = new ArrayList<>();
        decoder.packetSlice(bytes, new IParseDataListener() {
            @Override public void onSuccess(QuecTtlvCommandModel m) { got.add(m); }
            @Override public void onProcessing(String msg) { }
        });
        return got;
    }

    private void thread(String name, Task task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                if (open) e.printStackTrace();
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    private interface Task { void run() throws Exception; }


    private static String string(QuecTtlvCommandModel m, int id) {
        for (Object o : m.getPayloads()) {
            TTLVData<?> t = (TTLVData<?>) o;
            if (t.getId() == id && t.getData() instanceof byte[]) return new String((byte[]) t.getData(), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static TTLVData<byte[]> text(int id, String s) { return new TTLVData<>(id, 3, s.getBytes(StandardCharsets.UTF_8)); }

    private byte[] bytes(int n) { byte[] b = new byte[n]; rnd.nextBytes(b); return b; }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha256(String s) throws Exception {
        return hexOf(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
