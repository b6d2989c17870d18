package com.example.a5s.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Stand-in for a portable power station behind the vendor cloud (test source, not shipped): its
 * TSL model, its property values, online/offline. Writes to writable properties change them, the
 * dependent readings are recomputed, and every change is reported to the listeners (the cloud
 * stand-in's history and the realtime channel).
 */
public final class PowerStation {

    /** One TSL property: id (TTLV id), code, TSL data type, R or RW, spec. */
    static final class Prop {
        final int id; final String code, dataType, subType, spec;
        Prop(int id, String code, String dataType, String subType, String spec) {
            this.id = id; this.code = code; this.dataType = dataType; this.subType = subType; this.spec = spec;
        }
    }

    /**
     * The product's properties; spec is "min,max,step,unit" for numbers, "v:name|v:name" for BOOL/ENUM and
     * "code:min,max,step,unit|..." for the FLOAT members of a STRUCT (ids 1, 2, ... in that order).
     */
    static final List<Prop> PROPS = List.of(
            new Prop(1, "battery_percentage", "INT", "R", "0,100,1,%"),
            new Prop(2, "ac_output_power", "INT", "R", "0,3000,1,W"),
            new Prop(3, "dc_output_power", "INT", "R", "0,1000,1,W"),
            new Prop(4, "dc_input_power", "INT", "R", "0,2000,1,W"),
            new Prop(5, "ac_power", "INT", "R", "0,3000,1,W"),
            new Prop(6, "total_input_power", "INT", "R", "0,5000,1,W"),
            new Prop(7, "total_output_power", "INT", "R", "0,4000,1,W"),
            new Prop(8, "remain_time", "INT", "R", "0,99999,1,min"),
            new Prop(9, "ac_switch_hm", "BOOL", "RW", "true:on|false:off"),
            new Prop(10, "dc_switch_hm", "BOOL", "RW", "true:on|false:off"),
            new Prop(11, "high_frequency_reporting", "BOOL", "RW", "true:on|false:off"),
            new Prop(12, "beep_voice_us", "BOOL", "RW", "true:on|false:off"),
            new Prop(13, "machine_screen_light_as", "ENUM", "RW", "0:low|1:medium|2:high"),
            new Prop(14, "ups_start_charge_value_as", "INT", "RW", "0,100,1,%"),
            new Prop(15, "total_energy", "FLOAT", "R", "0,999999,0.01,kWh"),
            new Prop(16, "battery_temp", "FLOAT", "R", "-40,100,0.1,°C"),
            new Prop(17, "ac_output_voltage", "INT", "R", "0,260,1,V"),
            new Prop(40, "host_packet_voltage", "FLOAT", "R", "0,60,0.1,V"),
            new Prop(41, "dc_input_voltage", "FLOAT", "R", "0,60,0.1,V"),
            new Prop(42, "dc_input_current", "FLOAT", "R", "0,100,0.1,A"),
            new Prop(43, "dc_output_voltage", "FLOAT", "R", "0,60,0.1,V"),
            new Prop(44, "dc_output_current", "FLOAT", "R", "0,100,0.1,A"),
            new Prop(18, "host_packet_data_jdb", "STRUCT", "R", "host_packet_voltage:0,60,0.1,V"),
            new Prop(19, "led_status_hm_us", "ENUM", "RW", "0:off|1:50%|2:100%|3:SOS"),
            new Prop(45, "discharge_start_voltage_iaos", "FLOAT", "RW", "10,14.4,0.1,V"),
            new Prop(46, "discharge_limiting_voltage_iaos", "FLOAT", "RW", "10,60,0.1,V"),
            new Prop(47, "discharge_limiting_current_iaos", "INT", "RW", "0,600,50,W"));

    /** The names the maker gave the properties (and STRUCT members), as the app shows them; a code not named here reads as its words. */
    static final Map<String, String> NAMES = Map.ofEntries(
            Map.entry("battery_percentage", "Battery percentage"), Map.entry("ac_output_power", "AC output power"),
            Map.entry("dc_output_power", "DC output power"), Map.entry("dc_input_power", "DC input power"),
            Map.entry("ac_power", "AC input power"), Map.entry("total_input_power", "Total input power"),
            Map.entry("total_output_power", "Total output power"), Map.entry("remain_time", "Time remaining"),
            Map.entry("ac_switch_hm", "AC output"), Map.entry("dc_switch_hm", "DC output"),
            Map.entry("high_frequency_reporting", "High-frequency reporting"), Map.entry("beep_voice_us", "Beep"),
            Map.entry("machine_screen_light_as", "Screen brightness"), Map.entry("ups_start_charge_value_as", "UPS start charge value"),
            Map.entry("total_energy", "Total energy"), Map.entry("battery_temp", "Battery temperature"),
            Map.entry("ac_output_voltage", "AC output voltage"), Map.entry("host_packet_data_jdb", "Battery pack"),
            Map.entry("host_packet_voltage", "Battery voltage"), Map.entry("led_status_hm_us", "LED light"),
            Map.entry("dc_input_voltage", "DC input voltage"), Map.entry("dc_input_current", "DC input current"),
            Map.entry("dc_output_voltage", "DC output voltage"), Map.entry("dc_output_current", "DC output current"),
            Map.entry("discharge_start_voltage_iaos", "Start voltage"), Map.entry("discharge_limiting_voltage_iaos", "Discharge cutoff voltage"),
            Map.entry("discharge_limiting_current_iaos", "Output power"));

    /** The product's name as the cloud lists it: p11xEr is the E-Charger 1200 (the app's template for that key). */
    static String productName(String productKey) { return productKey.equals("p11xEr") ? "E-Charger 1200" : "Power Station"; }

    static final double CAPACITY_WH = 3600;

    public final String productKey, deviceKey, sn;
    String version = "1.0.0";
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** Loads on the outputs and sources on the inputs, set by a test to drive the readings. */
    private int acLoad, dcLoad, solarInput, acCharging;
    private volatile boolean online = true;
    /** The app's high-frequency requests so far: each channel's next report after one carries every value. */
    volatile int highFrequencyRequests;
    private final List<BiConsumer<PowerStation, Map<String, Object>>> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> statusListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<PowerStation>> highFrequencyListeners = new CopyOnWriteArrayList<>();

    public PowerStation(String productKey, String deviceKey, String sn) {
        this.productKey = productKey; this.deviceKey = deviceKey; this.sn = sn;
        values.put("battery_percentage", 80);
        values.put("ac_switch_hm", false);
        values.put("dc_switch_hm", false);
        values.put("high_frequency_reporting", false);
        values.put("beep_voice_us", true);
        values.put("machine_screen_light_as", 1);
        values.put("ups_start_charge_value_as", 20);
        values.put("total_energy", 0.0);
        values.put("battery_temp", 25.0);
        values.put("discharge_start_voltage_iaos", 12.0);
        values.put("discharge_limiting_voltage_iaos", 10.8);
        values.put("discharge_limiting_current_iaos", 300);
        recompute();
    }

    static Prop prop(String code) {
        for (Prop p : PROPS) if (p.code.equals(code)) return p;
        return null;
    }

    static Prop prop(int id) {
        for (Prop p : PROPS) if (p.id == id) return p;
        return null;
    }

    public synchronized Map<String, Object> values() { return new LinkedHashMap<>(values); }

    public synchronized Object get(String code) { return values.get(code); }

    public boolean isOnline() { return online; }

    public void addListener(BiConsumer<PowerStation, Map<String, Object>> l) { listeners.add(l); }

    void addStatusListener(Runnable l) { statusListeners.add(l); }

    /** Goes offline or back online; the cloud reports the status change. */
    public void setOnline(boolean on) {
        if (online == on) return;
        online = on;
        for (Runnable l : statusListeners) l.run();
        if (on) report(values());
    }

    /** Sets what is plugged in: AC and DC loads, solar and AC charging input, in watts. */
    public void setLoads(int acLoad, int dcLoad, int solarInput, int acCharging) {
        Map<String, Object> changed;
        synchronized (this) {
            this.acLoad = acLoad; this.dcLoad = dcLoad; this.solarInput = solarInput; this.acCharging = acCharging;
            changed = recompute();
        }
        report(changed);
    }

    /**
     * Writes properties as the app sends them; only RW properties of the TSL take the value,
     * converted to the property's type. Returns the codes it refused.
     */
    public List<String> write(Map<String, ?> in) {
        List<String> refused = new ArrayList<>();
        Map<String, Object> changed = new LinkedHashMap<>();
        synchronized (this) {
            for (Map.Entry<String, ?> e : in.entrySet()) {
                Prop p = prop(e.getKey());
                Object v = p == null || !p.subType.equals("RW") ? null : convert(p, e.getValue());
                if (v == null) { refused.add(e.getKey()); continue; }
                values.put(p.code, v);
                changed.put(p.code, v);
            }
            changed.putAll(recompute());
        }
        report(changed);
        return refused;
    }

    void addHighFrequencyListener(Consumer<PowerStation> l) { highFrequencyListeners.add(l); }

    /** The app's high-frequency request: high_frequency_reporting turns on and every channel's next report carries every value. */
    public List<String> requestHighFrequency() {
        highFrequencyRequests++;
        List<String> refused = write(Map.of("high_frequency_reporting", true));
        if (online) for (Consumer<PowerStation> l : highFrequencyListeners) l.accept(this);
        return refused;
    }

    /** Runs the station for some seconds: the battery follows the net power, the solar energy adds up. */
    public void run(long seconds) {
        Map<String, Object> changed;
        synchronized (this) {
            int in = (int) values.get("total_input_power"), out = (int) values.get("total_output_power");
            double soc = (int) values.get("battery_percentage") + (in - out) * seconds / 36.0 / CAPACITY_WH;
            values.put("battery_percentage", (int) Math.max(0, Math.min(100, Math.round(soc))));
            // total_energy is the PV generation counter (QuecDeviceStatisticsRepository, DevicePanelMapper): solar input only.
            double kwh = (double) values.get("total_energy") + solarInput * seconds / 3600.0 / 1000.0;
            values.put("total_energy", Math.round(kwh * 100) / 100.0);
            changed = recompute();
            changed.put("battery_percentage", values.get("battery_percentage"));
            changed.put("total_energy", values.get("total_energy"));
        }
        report(changed);
    }

    private Map<String, Object> recompute() {
        Map<String, Object> before = new LinkedHashMap<>(values);
        boolean ac = Boolean.TRUE.equals(values.get("ac_switch_hm")), dc = Boolean.TRUE.equals(values.get("dc_switch_hm"));
        int soc = (int) values.get("battery_percentage");
        int acOut = ac && soc > 0 ? acLoad : 0, dcOut = dc && soc > 0 ? dcLoad : 0;
        values.put("ac_output_power", acOut);
        values.put("dc_output_power", dcOut);
        values.put("dc_input_power", solarInput);
        values.put("ac_power", acCharging);
        values.put("total_input_power", solarInput + acCharging);
        values.put("total_output_power", acOut + dcOut);
        values.put("ac_output_voltage", ac ? 230 : 0);
        // The host battery pack is a 12 V one: 10.4 V empty to 14.4 V full, following the charge.
        values.put("host_packet_data_jdb", Map.of("host_packet_voltage", Math.round(104 + 40 * soc / 100.0) / 10.0));
        // The same pack voltage as a plain reading (the cloud's attribute list gives no STRUCT members);
        // solar comes in at a panel's 36 V, the DC output, while on, runs at the pack voltage; current is power over voltage.
        double pack = Math.round(104 + 40 * soc / 100.0) / 10.0, pv = solarInput > 0 ? 36.0 : 0.0, dcV = dc && soc > 0 ? pack : 0.0;
        values.put("host_packet_voltage", pack);
        values.put("dc_input_voltage", pv);
        values.put("dc_input_current", pv > 0 ? Math.round(solarInput / pv * 10) / 10.0 : 0.0);
        values.put("dc_output_voltage", dcV);
        values.put("dc_output_current", dcV > 0 ? Math.round(dcOut / dcV * 10) / 10.0 : 0.0);
        int net = acOut + dcOut - solarInput - acCharging;
        values.put("remain_time", net > 0 ? (int) (soc / 100.0 * CAPACITY_WH * 60 / net)
                : net < 0 ? (int) ((100 - soc) / 100.0 * CAPACITY_WH * 60 / -net) : 0);
        Map<String, Object> changed = new LinkedHashMap<>();
        values.forEach((k, v) -> { if (!v.equals(before.get(k))) changed.put(k, v); });
        return changed;
    }

    private void report(Map<String, Object> changed) {
        if (changed.isEmpty() || !online) return;
        for (BiConsumer<PowerStation, Map<String, Object>> l : listeners) l.accept(this, changed);
    }

    static Object convert(Prop p, Object v) {
        try {
            String s = String.valueOf(v);
            switch (p.dataType) {
                case "BOOL": return s.equals("true") || s.equals("1") ? Boolean.TRUE : s.equals("false") || s.equals("0") ? Boolean.FALSE : null;
                case "INT": case "ENUM": {
                    int i = (int) Math.round(Double.parseDouble(s));
                    if (p.dataType.equals("ENUM")) return p.spec.contains(i + ":") ? i : null;
                    return inRange(p, i) ? i : null;
                }
                case "FLOAT": {
                    double d = Double.parseDouble(s);
                    return inRange(p, d) ? d : null;
                }
                default: return s;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether a number lies within the "min,max,step,unit" spec's range. */
    private static boolean inRange(Prop p, double v) {
        String[] n = p.spec.split(",");
        return !(v < Double.parseDouble(n[0]) || v > Double.parseDouble(n[1]));
    }

    /** The product's TSL as the cloud's productTSL call returns it. */
    static JsonObject tsl(String productKey) {
        JsonObject t = new JsonObject();
        JsonObject profile = new JsonObject();
        profile.addProperty("productKey", productKey);
        profile.addProperty("tslVersion", "1.0.0");
        t.add("profile", profile);
        JsonArray props = new JsonArray();
        for (Prop p : PROPS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("code", p.code);
            o.addProperty("name", NAMES.getOrDefault(p.code, p.code.replace('_', ' ')));
            o.addProperty("dataType", p.dataType);
            o.addProperty("subType", p.subType);
            o.addProperty("type", "PROPERTY");
            o.addProperty("sort", p.id);
            o.addProperty("desc", "");
            if (p.dataType.equals("BOOL") || p.dataType.equals("ENUM")) {
                JsonArray specs = new JsonArray();
                for (String opt : p.spec.split("\\|")) {
                    String[] kv = opt.split(":");
                    JsonObject s = new JsonObject();
                    s.addProperty("value", kv[0]);
                    s.addProperty("name", kv[1]);
                    s.addProperty("dataType", p.dataType);
                    specs.add(s);
                }
                o.add("specs", specs);
            } else if (p.dataType.equals("STRUCT")) {
                JsonArray members = new JsonArray();
                String[] m = p.spec.split("\\|");
                for (int i = 0; i < m.length; i++) {
                    String[] kv = m[i].split(":");
                    JsonObject c = new JsonObject();
                    c.addProperty("id", i + 1);
                    c.addProperty("code", kv[0]);
                    c.addProperty("name", NAMES.getOrDefault(kv[0], kv[0].replace('_', ' ')));
                    c.addProperty("dataType", "FLOAT");
                    c.add("specs", numberSpecs(kv[1]));
                    members.add(c);
                }
                o.add("specs", members);
            } else {
                o.add("specs", numberSpecs(p.spec));
            }
            props.add(o);
        }
        t.add("properties", props);
        t.add("events", new JsonArray());
        t.add("services", new JsonArray());
        return t;
    }

    private static JsonObject numberSpecs(String spec) {
        String[] n = spec.split(",");
        JsonObject s = new JsonObject();
        s.addProperty("min", n[0]);
        s.addProperty("max", n[1]);
        s.addProperty("step", n[2]);
        s.addProperty("unit", n[3]);
        return s;
    }
}
