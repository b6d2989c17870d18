package com.example.a5s.stubs.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.example.a5s.stubs.cloud.CloudStandIn;
import com.example.a5s.stubs.cloud.PowerStation;
import com.example.a5s.stubs.cloud.StationCommands;
import com.galrenex.basic.common.utils.ttlv.DecodeTools;
import com.galrenex.basic.common.utils.ttlv.EncodeTools;
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataListener;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.basic.common.utils.ttlv.model.TTLVData;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A simulated BLE power station (test stand-in, not shipped), reached through Robolectric's
 * Bluetooth shadows. It advertises what the SDK's scanner keeps: manufacturer data under company
 * 0x5555 that reads "QUEC" once the SDK puts 0x51 0x55 in front, then version, product key,
 * device key (hex), status (bound, bindable) and flags (capabilities: 1 Wi-Fi, 4 BLE). It serves
 * one GATT service whose 9c40 characteristic carries the SDK's TTLV frames (0xAA 0xAA) both ways:
 * writes in, notifications out. It answers random (0x7032), login (0x7034, SHA-256 of its auth key
 * and the random), binding (0x7017: it hands out its binding code and auth key) and the Wi-Fi
 * network setting (0x7055), then reports (0x7014) while it joins the network from
 * {@link #networks} and reaches the cloud address it was given. Paired or online, it shows so in
 * the cloud stand-in (a BLE-only station is never online there); the cloud binds it on the SDK's
 * own call. Logged in, it answers the data commands of {@link StationCommands} (property read,
 * write) from the simulated station's state and reports all its values, then its changes (0x0014).
 */
public final class BleStation {
    static final UUID SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("00009c40-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int PROPS = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public final String mac, productKey, deviceKey, name;
    /** Wi-Fi networks in the station's reach: SSID to password. */
    public final Map<String, String> networks = new ConcurrentHashMap<>();
    private final int capabilities, version;
    private final PowerStation cloudDevice;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA, PROPS, 0);
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ble-station");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom rnd = new SecureRandom();
    private volatile boolean bound;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback phone;
    private DecodeTools decoder;
    private EncodeTools encoder;
    private String random = "", authKey = "";
    /** The station's data commands (read, write, reports), for the phone logged in over BLE; null before that. */
    private volatile StationCommands commands;
    private int reportId = 0x4000;

    /**
     * A station as it leaves the factory: known to the cloud, bound to nobody, offline. Its product
     * binds over BLE straight away when activeBluetooth, else through Wi-Fi provisioning. Wi-Fi
     * models speak BLE protocol v3, BLE-only ones v2.
     */
    public BleStation(CloudStandIn cloud, String mac, String productKey, String deviceKey, int capabilities, boolean activeBluetooth) {
        this.mac = mac; this.productKey = productKey; this.deviceKey = deviceKey; this.capabilities = capabilities;
        name = "PS-" + deviceKey.substring(deviceKey.length() - 4);
        version = (capabilities & 1) != 0 ? 3 : 2;
        cloudDevice = cloud.device(productKey, deviceKey) != null ? cloud.device(productKey, deviceKey) : cloud.addDevice(productKey, deviceKey, "SN-" + deviceKey);
        cloudDevice.setOnline(false);
        JsonObject info = new JsonObject();
        info.addProperty("activeBluetooth", activeBluetooth);
        info.addProperty("productName", "Power Station");
        info.addProperty("bindingMode", 1);
        info.addProperty("bindingInfo", activeBluetooth ? 0x11 : 1);
        info.addProperty("activateBindingMode", activeBluetooth ? 1 : 3);
        cloud.bindingInfo.put(productKey, info);
        data.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
    }

    /** Switches the station on: the phone can connect to it, and it advertises every 300 ms for as long as this test runs. */
    public BleStation powerOn() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        Handler main = new Handler(Looper.getMainLooper());
        radio.scheduleWithFixedDelay(() -> {
            if (RuntimeEnvironment.getApplication() != app) throw new IllegalStateException("test over"); // ends the schedule
            main.post(() -> {
                BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                if (scanner == null) return;
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -55, SystemClock.elapsedRealtimeNanos());
                for (ScanCallback cb : shadowOf(scanner).getScanCallbacks()) cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            });
        }, 0, 300, TimeUnit.MILLISECONDS);
        radio.scheduleWithFixedDelay(() -> { // reports (0x0014) what changed, while the phone is logged in
            if (RuntimeEnvironment.getApplication() != app) throw new IllegalStateException("test over");
            QuecTtlvCommandModel r = commands == null ? null : commands.report(reportId);
            if (r != null) { reportId++; send(r.getCmd(), r.getPacketID(), r.getPayloads()); }
        }, 500, 500, TimeUnit.MILLISECONDS);
        return this;
    }

    /** Flags, name, and manufacturer data 0x5555: "EC", version, pk, dk, status, flags (low byte first). */
    private byte[] advertisement() {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(0x55); m.write(0x55); m.write('E'); m.write('C'); m.write(0); m.write(version);
        m.write(productKey.length()); m.writeBytes(productKey.getBytes(StandardCharsets.US_ASCII));
        byte[] dk = hex(deviceKey);
        m.write(dk.length); m.writeBytes(dk);
        m.write((bound ? 0x08 : 0) | (bound ? 0 : 0x10)); // bit 3 bound, bit 4 open for binding
        int flags = capabilities | 1 << 12; // bit 12: the device key is upper-case hex
        m.write(flags & 0xff); m.write(flags >> 8);
        byte[] local = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2); ad.write(0x01); ad.write(0x06);
        ad.write(local.length + 1); ad.write(0x09); ad.writeBytes(local);
        ad.write(m.size() + 1); ad.write(0xff); ad.writeBytes(m.toByteArray());
        return ad.toByteArray();
    }

    /** A new GATT connection from the phone: offer the service, hear its writes, then say connected. */
    private void connected(BluetoothGatt g) {
        ShadowBluetoothGatt s = Shadow.extract(g);
        BluetoothGattCallback client = s.getGattCallback();
        s.addDiscoverableService(service);
        s.allowCharacteristicNotification(data);
        s.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { client.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { client.onServicesDiscovered(g, status); }
            @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { client.onMtuChanged(g, mtu, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { client.onDescriptorWrite(g, d, status); }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { client.onCharacteristicRead(g, c, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                client.onCharacteristicWrite(g, c, status);
                byte[] in = c.getValue().clone();
                radio.execute(() -> received(in));
            }
        });
        radio.execute(() -> {
            gatt = g; phone = client;
            decoder = new StationCommands.Decoder(); encoder = new EncodeTools(); random = ""; commands = null;
        });
        radio.schedule(() -> s.notifyConnection(mac), 20, TimeUnit.MILLISECONDS);
    }

    private void received(byte[] bytes) {
        decoder.packetSlice(bytes, new IParseDataListener() {
            @Override public void onSuccess(QuecTtlvCommandModel m) { answer(m); }
            @Override public void onProcessing(String msg) { }
        });
    }

    private void answer(QuecTtlvCommandModel m) {
        List<TTLVData> out = new ArrayList<>();
        switch (m.getCmd()) {
            case 0x7032: // random for the login challenge, also the session IV
                random = hexOf(bytes(8)).toUpperCase();
                out.add(text(1, random));
                send(0x7033, m.getPacketID(), out);
                return;
            case 0x7034: { // login: SHA-256 of "hex(auth key);random"
                String expected = sha256(hexOf(Base64.decode(authKey, Base64.DEFAULT)) + ";" + random);
                boolean ok = !random.isEmpty() && expected.equals(string(m, 2));
                out.add(new TTLVData<>(3, 2, ok ? 0L : 1L));
                send(0x7035, m.getPacketID(), out);
                if (ok && !authKey.isEmpty()) {
                    encrypt(Base64.decode(authKey, Base64.DEFAULT), random);
                    commands = new StationCommands(cloudDevice);
                }
                return;
            }
            case 0x7017: { // account authentication; operation 1 binds
                boolean bind = Long.valueOf(1).equals(item(m, 1));
                out.add(new TTLVData<>(2, 2, bind ? 0L : 1L));
                if (bind) {
                    authKey = Base64.encodeToString(bytes(16), Base64.NO_WRAP);
                    out.add(text(3, hexOf(bytes(16))));
                    out.add(text(4, hexOf(bytes(16))));
                    out.add(text(10, authKey));
                }
                send(0x7012, m.getPacketID(), out);
                if (bind) {
                    bound = true;
                    if ((capabilities & 1) != 0) cloudDevice.setOnline(true); // a BLE-only station never reaches the cloud
                }
                return;
            }
            case 0x7055: { // Wi-Fi network: 1 SSID, 5 password (13 before login: sealed), 6 MCC, 7 cloud address
                String ssid = string(m, 1), pwd = string(m, 5), url = string(m, 7);
                if (pwd == null && item(m, 13) instanceof byte[]) pwd = unseal((byte[]) item(m, 13));
                out.add(new TTLVData<>(12, 1, true));
                send(0x7056, m.getPacketID(), out);
                join(ssid == null ? "" : ssid, pwd == null ? "" : pwd, url);
                return;
            }
            default: { // a data command once logged in, else not one this station knows: no answer
                QuecTtlvCommandModel a = commands == null ? null : commands.answer(m);
                if (a != null) send(a.getCmd(), a.getPacketID(), a.getPayloads());
            }
        }
    }

    /** Scans for the router, connects, then logs in to the cloud, reporting each step (0x7014: 10 status, 11 error). */
    private void join(String ssid, String pwd, String url) {
        report(0x10, 0);
        if (!networks.containsKey(ssid)) { report(0xffff, 0x0104); return; }
        report(0x20, 0);
        if (!networks.get(ssid).equals(pwd)) { report(0xffff, 0x0103); return; }
        report(0x40, 0);
        if (url == null || url.isEmpty()) { report(0xffff, 0x0201); return; }
        cloudDevice.setOnline(true);
        report(0xfffe, 0);
    }

    /** A password sent before login: AES-CBC under the first and last 16 bytes of SHA-256(product key + device key). */
    private String unseal(byte[] sealed) {
        try {
            byte[] k = MessageDigest.getInstance("SHA-256").digest((productKey + deviceKey).getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(k, 16, 16));
            return new String(c.doFinal(sealed), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private void report(int status, int error) {
        List<TTLVData> out = new ArrayList<>();
        out.add(new TTLVData<>(10, 2, (long) status));
        out.add(new TTLVData<>(11, 2, (long) error));
        send(0x7014, reportId++, out);
        SystemClock.sleep(100);
    }

    private void send(int cmd, int packetId, List<TTLVData> payloads) {
        QuecTtlvCommandModel m = new QuecTtlvCommandModel();
        m.setCmd(cmd);
        m.setPacketID(packetId);
        m.setPayloads(payloads);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(DATA, PROPS, 0);
        c.setValue(encoder.startEncode(m, true).getCmdData());
        phone.onCharacteristicChanged(gatt, c);
    }

    private void encrypt(byte[] key, String iv) {
        encoder.setEncryptAesKey(key); encoder.setEncryptAesIV(iv); encoder.openEncryptSwitch();
        decoder.setEncryptAesKey(key); decoder.setEncryptAesIV(iv); decoder.openEncryptSwitch();
    }

    private static Object item(QuecTtlvCommandModel m, int id) {
        for (Object o : m.getPayloads()) if (((TTLVData<?>) o).getId() == id) return ((TTLVData<?>) o).getData();
        return null;
    }

    private static String string(QuecTtlvCommandModel m, int id) {
        Object v = item(m, id);
        return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : null;
    }

    private static TTLVData<byte[]> text(int id, String s) { return new TTLVData<>(id, 3, s.getBytes(StandardCharsets.UTF_8)); }

    private byte[] bytes(int n) { byte[] b = new byte[n]; rnd.nextBytes(b); return b; }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha256(String s) {
        try {
            return hexOf(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
