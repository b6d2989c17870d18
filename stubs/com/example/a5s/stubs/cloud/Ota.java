package com.example.a5s.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor cloud's firmware upgrade service (quecota enduser API, test source, not
 * shipped): plans published with CloudStandIn.addOtaPlan are found for a device, confirmed by the
 * user, and then advance a quarter of the way on each status query until the device runs the new
 * version. deviceStatus: 0 waiting, 1 upgrading, 2 done, 3 failed; upgradeProgress 0..1.
 */
final class Ota {
    private Ota() {}

    static Object call(CloudStandIn c, String op, Map<String, String> p, JsonElement body, CloudStandIn.Account a) {
        switch (op) {
            case "v3/getBatchDeviceUpgradePlan": {
                JsonArray out = new JsonArray();
                for (JsonElement e : body.getAsJsonArray()) {
                    CloudStandIn.OtaPlan plan = plan(c, a, e.getAsJsonObject());
                    if (plan != null) out.add(info(c, plan));
                }
                return out;
            }
            case "v3/haveUpgradePlanDeviceList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject d : c.visible(a)) {
                    CloudStandIn.OtaPlan plan = c.otaPlans.get(CloudStandIn.key(d.get("productKey").getAsString(), d.get("deviceKey").getAsString()));
                    if (plan != null && plan.deviceStatus != 2) list.add(info(c, plan));
                }
                return CloudStandIn.page(list, p);
            }
            case "v2/userBatchConfirmUpgrade": {
                JsonArray ok = new JsonArray(), failed = new JsonArray();
                for (JsonElement e : body.getAsJsonArray()) {
                    CloudStandIn.OtaPlan plan = plan(c, a, e.getAsJsonObject());
                    JsonObject r = new JsonObject();
                    r.add("productKey", e.getAsJsonObject().get("productKey"));
                    r.add("deviceKey", e.getAsJsonObject().get("deviceKey"));
                    if (plan == null || !c.device(plan.pk, plan.dk).isOnline()) { failed.add(r); continue; }
                    plan.userConfirmStatus = 1; plan.deviceStatus = 1; plan.progress = 0;
                    ok.add(r);
                }
                JsonObject o = new JsonObject();
                o.add("successList", ok);
                o.add("failList", failed);
                return o;
            }
            case "v2/getBatchUpgradeDetails": {
                JsonArray out = new JsonArray();
                for (JsonElement e : body.getAsJsonArray()) {
                    CloudStandIn.OtaPlan plan = plan(c, a, e.getAsJsonObject());
                    if (plan == null) continue;
                    PowerStation s = c.device(plan.pk, plan.dk);
                    if (plan.deviceStatus == 1 && s.isOnline()) {
                        plan.progress = Math.min(1f, plan.progress + 0.25f);
                        if (plan.progress >= 1f) {
                            plan.deviceStatus = 2;
                            s.version = plan.toVersion;
                            c.notifyDevice(c.devices.get(CloudStandIn.key(plan.pk, plan.dk)), 3, 3, "Firmware upgraded to " + plan.toVersion);
                        }
                    }
                    JsonObject o = info(c, plan);
                    o.addProperty("upgradeProgress", plan.progress);
                    out.add(o);
                }
                return out;
            }
            case "v2/reportUpgradeStatus": case "reportUpgradeStatus": return CloudStandIn.none();
            default: throw new CloudStandIn.Fail(CloudStandIn.NOT_FOUND, "no such call: " + op);
        }
    }

    private static CloudStandIn.OtaPlan plan(CloudStandIn c, CloudStandIn.Account a, JsonObject req) {
        String pk = req.get("productKey").getAsString(), dk = req.get("deviceKey").getAsString();
        c.visibleDevice(a, pk, dk);
        return c.otaPlans.get(CloudStandIn.key(pk, dk));
    }

    private static JsonObject info(CloudStandIn c, CloudStandIn.OtaPlan plan) {
        JsonObject ver = new JsonObject();
        ver.addProperty("sort", 1);
        ver.addProperty("comNo", "module");
        ver.addProperty("comType", 0);
        ver.addProperty("cver", plan.fromVersion);
        ver.addProperty("tver", plan.toVersion);
        ver.addProperty("versionInfo", plan.planName);
        ver.add("fileList", new JsonArray());
        JsonArray vers = new JsonArray();
        vers.add(ver);
        JsonObject o = new JsonObject();
        o.addProperty("productKey", plan.pk);
        o.addProperty("deviceKey", plan.dk);
        o.addProperty("planId", plan.planId);
        o.addProperty("planName", plan.planName);
        o.addProperty("upgradeVersionInfo", plan.planName);
        o.add("comVerList", vers);
        o.addProperty("deviceStatus", plan.deviceStatus);
        o.addProperty("userConfirmStatus", plan.userConfirmStatus);
        o.addProperty("deviceName", c.devices.get(CloudStandIn.key(plan.pk, plan.dk)).deviceName);
        return o;
    }
}
