package com.example.a5s.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the vendor cloud's rule engine (cep API, test source, not shipped): automations
 * (v2/cep/enduserapi/automation/...) and scenes (selectSceneList, sceneCreate, sceneExecute, ...),
 * kept in memory by CloudStandIn. Test runs, scene runs and automations whose device-property
 * conditions match a reported value write their actions to the simulated devices; each test run and
 * each automation that fires is kept as a run log (log/list, log/detail, log/clear).
 */
final class Automations {
    private Automations() {}

    static Object call(CloudStandIn c, String op, Map<String, String> p, JsonElement body, CloudStandIn.Account a) {
        switch (op) {
            case "ability/published": {
                JsonArray conditions = new JsonArray(), actions = new JsonArray();
                for (JsonElement e : PowerStation.tsl(p.get("productKey")).getAsJsonArray("properties")) {
                    conditions.add(e);
                    if (e.getAsJsonObject().get("subType").getAsString().equals("RW")) actions.add(e);
                }
                JsonObject o = new JsonObject();
                o.add("conditions", conditions);
                o.add("actions", actions);
                return o;
            }
            case "list": {
                List<JsonObject> list = mine(c, a, p.get("fid")).stream().map(Automations::listItem).collect(Collectors.toList());
                return CloudStandIn.page(list, p);
            }
            case "detail": return get(c, a, Long.parseLong(p.get("automationId")));
            case "save": {
                JsonObject m = body.getAsJsonObject().deepCopy();
                long id = c.nextId();
                m.addProperty("automationId", id);
                m.addProperty("status", true);
                c.automations.put(id, m);
                c.automationOwner.put(id, a.uid);
                return id;
            }
            case "edit": {
                JsonObject m = body.getAsJsonObject().deepCopy();
                long id = m.get("automationId").getAsLong();
                m.addProperty("status", get(c, a, id).get("status").getAsBoolean());
                c.automations.put(id, m);
                return CloudStandIn.none();
            }
            case "del": {
                long id = Long.parseLong(p.get("automationId"));
                get(c, a, id);
                c.automations.remove(id);
                c.automationOwner.remove(id);
                return CloudStandIn.none();
            }
            case "status":
                get(c, a, Long.parseLong(p.get("automationId"))).addProperty("status", Boolean.parseBoolean(p.get("status")));
                return CloudStandIn.none();
            case "test": {
                long id = c.nextId();
                c.automationTests.put(id, run(c, a, body.getAsJsonObject().get("actions")));
                log(c, a, 0, "Test run", c.automationTests.get(id));
                return id;
            }
            case "getTestAutomation": {
                JsonObject r = c.automationTests.get(Long.parseLong(p.get("testResultId")));
                if (r == null) throw new CloudStandIn.Fail(CloudStandIn.NOT_FOUND, "test not found");
                return r;
            }
            case "log/list": {
                // Newest first; a lastLogId pages on to the older ones.
                long before = Long.parseLong(p.getOrDefault("lastLogId", String.valueOf(Long.MAX_VALUE)));
                JsonArray out = new JsonArray();
                c.automationLogs.values().stream().filter(l -> a.uid.equals(l.get("uid").getAsString()) && l.get("logId").getAsLong() < before)
                        .sorted((x, y) -> Long.compare(y.get("logId").getAsLong(), x.get("logId").getAsLong())).forEach(out::add);
                return out;
            }
            case "log/detail": {
                JsonObject l = c.automationLogs.get(Long.parseLong(p.get("logId")));
                if (l == null || !a.uid.equals(l.get("uid").getAsString())) throw new CloudStandIn.Fail(CloudStandIn.NOT_FOUND, "log not found");
                return l;
            }
            case "log/clear":
                c.automationLogs.values().removeIf(l -> a.uid.equals(l.get("uid").getAsString()));
                return CloudStandIn.none();
            default: throw new CloudStandIn.Fail(CloudStandIn.NOT_FOUND, "no such call: automation/" + op);
        }
    }

    private static List<JsonObject> mine(CloudStandIn c, CloudStandIn.Account a, String fid) {
        return c.automations.entrySet().stream()
                .filter(e -> a.uid.equals(c.automationOwner.get(e.getKey())))
                .filter(e -> fid == null || !e.getValue().has("fid") || e.getValue().get("fid").isJsonNull() || fid.equals(e.getValue().get("fid").getAsString()))
                .sorted(Map.Entry.comparingByKey()).map(Map.Entry::getValue).collect(Collectors.toList());
    }

    private static JsonObject get(CloudStandIn c, CloudStandIn.Account a, long id) {
        JsonObject m = c.automations.get(id);
        if (m == null || !a.uid.equals(c.automationOwner.get(id))) throw new CloudStandIn.Fail(100015, "automation deleted");
        return m;
    }

    private static JsonObject listItem(JsonObject m) {
        JsonObject o = new JsonObject();
        o.add("automationId", m.get("automationId"));
        o.add("name", m.get("name"));
        o.addProperty("nameType", m.has("nameType") ? m.get("nameType").getAsInt() : 1);
        o.addProperty("conditionType", m.has("conditionType") ? m.get("conditionType").getAsInt() : 1);
        o.add("status", m.get("status"));
        o.add("triggerList", summary(m.get("conditions")));
        o.add("actionList", summary(m.get("actions")));
        return o;
    }

    private static JsonArray summary(JsonElement items) {
        JsonArray out = new JsonArray();
        if (items != null && items.isJsonArray()) for (JsonElement e : items.getAsJsonArray()) {
            JsonObject i = e.getAsJsonObject(), o = new JsonObject();
            o.add("name", i.get("name"));
            o.add("icon", i.get("icon"));
            o.add("type", i.get("type"));
            o.add("sort", i.get("sort"));
            out.add(o);
        }
        return out;
    }

    /** Writes each device action's property to its device; the result in QuecTestAutomationResultModel's fields. */
    static JsonObject run(CloudStandIn c, CloudStandIn.Account a, JsonElement actions) {
        int ok = 0;
        JsonArray failed = new JsonArray(), details = new JsonArray();
        for (JsonElement e : actions != null && actions.isJsonArray() ? actions.getAsJsonArray() : new JsonArray()) {
            JsonObject act = e.getAsJsonObject();
            if (str(act, "deviceKey") == null || !act.has("property") || act.get("property").isJsonNull()) continue;
            JsonObject prop = act.getAsJsonObject("property");
            String msg = write(c, a, str(act, "productKey"), str(act, "deviceKey"),
                    Map.of(prop.get("code").getAsString(), prop.get("value").getAsString()));
            JsonObject d = new JsonObject(); // one step of the run log, in QuecAutoLogDataModel.LogDetailModel's fields
            d.add("actionName", act.get("name"));
            d.add("type", act.get("type"));
            d.addProperty("result", msg == null ? 0 : 1);
            d.addProperty("executeTime", System.currentTimeMillis());
            d.add("action", prop);
            details.add(d);
            if (msg == null) { ok++; continue; }
            JsonObject f = new JsonObject();
            f.add("name", act.get("name"));
            f.add("icon", act.get("icon"));
            f.addProperty("failMsg", msg);
            f.add("property", prop);
            failed.add(f);
        }
        JsonObject r = new JsonObject();
        r.addProperty("result", failed.size() == 0 ? 0 : ok > 0 ? 1 : 2);
        r.addProperty("successCount", ok);
        r.addProperty("failCount", failed.size());
        r.addProperty("timeoutStatus", false);
        r.add("failActionList", failed);
        r.add("logDetails", details);
        return r;
    }

    /** Records a run (automationId 0: a test run) in QuecAutoLogDataModel's fields. */
    private static void log(CloudStandIn c, CloudStandIn.Account a, long automationId, String name, JsonObject run) {
        JsonObject l = new JsonObject();
        l.addProperty("uid", a.uid);
        l.addProperty("automationId", automationId);
        l.addProperty("logId", c.nextId());
        l.addProperty("name", name);
        l.add("result", run.get("result"));
        l.addProperty("time", System.currentTimeMillis());
        l.add("logDetails", run.get("logDetails"));
        c.automationLogs.put(l.get("logId").getAsLong(), l);
    }

    /** Null when written, else why not. */
    private static String write(CloudStandIn c, CloudStandIn.Account a, String pk, String dk, Map<String, ?> values) {
        try {
            CloudStandIn.Device d = c.visibleDevice(a, pk, dk);
            if (!d.station.isOnline()) return "device offline";
            List<String> refused = d.station.write(values);
            return refused.isEmpty() ? null : "not writable: " + refused;
        } catch (CloudStandIn.Fail f) {
            return f.getMessage();
        }
    }

    /**
     * Runs enabled automations whose device-property condition is met by a value the device just
     * reported (compare one of ==, !=, >, >=, <, <=), and posts a smart message about the run.
     */
    static void onReport(CloudStandIn c, PowerStation s, Map<String, Object> changed) {
        for (Map.Entry<Long, JsonObject> e : c.automations.entrySet()) {
            JsonObject m = e.getValue();
            if (!m.get("status").getAsBoolean() || !m.has("conditions") || !m.get("conditions").isJsonArray()) continue;
            for (JsonElement ce : m.getAsJsonArray("conditions")) {
                JsonObject cond = ce.getAsJsonObject();
                if (!cond.has("property") || cond.get("property").isJsonNull()
                        || !s.deviceKey.equals(str(cond, "deviceKey")) || !s.productKey.equals(str(cond, "productKey"))) continue;
                JsonObject prop = cond.getAsJsonObject("property");
                Object now = changed.get(prop.get("code").getAsString());
                String compare = str(prop, "compare");
                if (now == null || !matches(now, compare == null ? "==" : compare, str(prop, "value"))) continue;
                CloudStandIn.Account a = c.accounts.get(c.automationOwner.get(e.getKey()));
                if (a == null) continue;
                JsonObject r = run(c, a, m.get("actions"));
                log(c, a, e.getKey(), String.valueOf(m.get("name")).replace("\"", ""), r);
                c.messages.add(c.message(a.uid, 2, 0, String.valueOf(m.get("name")).replace("\"", ""),
                        r.get("successCount").getAsInt() + " actions done, " + r.get("failCount").getAsInt() + " failed"));
                break;
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean matches(Object now, String compare, String value) {
        try {
            double x = Double.parseDouble(String.valueOf(now).replace("true", "1").replace("false", "0"));
            double y = Double.parseDouble(value.replace("true", "1").replace("false", "0"));
            switch (compare) {
                case ">": return x > y;
                case ">=": return x >= y;
                case "<": return x < y;
                case "<=": return x <= y;
                case "!=": return x != y;
                default: return x == y;
            }
        } catch (NumberFormatException e) {
            return compare.equals("!=") != String.valueOf(now).equals(value);
        }
    }

    // ---- scenes ----

    static Object scene(CloudStandIn c, String op, Map<String, String> p, JsonElement body, CloudStandIn.Account a) {
        switch (op) {
            case "selectSceneList": {
                List<JsonObject> list = c.scenes.values().stream()
                        .filter(s -> a.uid.equals(s.getAsJsonObject("sceneInfo").get("uid").getAsString()))
                        .filter(s -> p.get("sceneName") == null || s.getAsJsonObject("sceneInfo").get("name").getAsString().contains(p.get("sceneName")))
                        .collect(Collectors.toList());
                return CloudStandIn.page(list, p);
            }
            case "selectSceneDetail": return scene(c, a, p.get("sceneId"));
            case "sceneCreate": {
                JsonObject s = body.getAsJsonObject().deepCopy();
                String id = String.valueOf(c.nextId());
                JsonObject info = s.getAsJsonObject("sceneInfo");
                info.addProperty("sceneId", id);
                info.addProperty("uid", a.uid);
                c.scenes.put(id, s);
                return id;
            }
            case "sceneEdit": {
                JsonObject s = body.getAsJsonObject().deepCopy();
                String id = s.getAsJsonObject("sceneInfo").get("sceneId").getAsString();
                scene(c, a, id);
                s.getAsJsonObject("sceneInfo").addProperty("uid", a.uid);
                c.scenes.put(id, s);
                return CloudStandIn.none();
            }
            case "sceneDelete": c.scenes.remove(scene(c, a, p.get("sceneId")).getAsJsonObject("sceneInfo").get("sceneId").getAsString()); return CloudStandIn.none();
            case "sceneExecute": {
                JsonObject info = scene(c, a, p.get("sceneId")).getAsJsonObject("sceneInfo");
                boolean all = true;
                if (info.has("metaDataList")) for (JsonElement me : info.getAsJsonArray("metaDataList")) {
                    JsonObject meta = me.getAsJsonObject();
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (JsonElement ae : meta.getAsJsonArray("actionList")) {
                        JsonObject act = ae.getAsJsonObject();
                        values.put(act.get("code").getAsString(), act.get("value").isJsonPrimitive() ? act.get("value").getAsString() : act.get("value").toString());
                    }
                    all &= write(c, a, meta.get("productKey").getAsString(), meta.get("deviceKey").getAsString(), values) == null;
                }
                JsonObject r = new JsonObject();
                r.addProperty("executeResult", all);
                return r;
            }
            default: throw new CloudStandIn.Fail(CloudStandIn.NOT_FOUND, "no such call: " + op);
        }
    }

    private static JsonObject scene(CloudStandIn c, CloudStandIn.Account a, String id) {
        JsonObject s = id == null ? null : c.scenes.get(id);
        if (s == null || !a.uid.equals(s.getAsJsonObject("sceneInfo").get("uid").getAsString()))
            throw new CloudStandIn.Fail(CloudStandIn.NOT_FOUND, "scene not found");
        return s;
    }
}
