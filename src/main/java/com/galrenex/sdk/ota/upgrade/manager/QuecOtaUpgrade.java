package com.galrenex.sdk.ota.upgrade.manager;

import android.text.TextUtils;

import com.galrenex.basic.common.entity.QuecCallback;
import com.galrenex.sdk.ota.upgrade.model.OtaUpgradeModel;
import com.galrenex.sdk.ota.upgrade.model.OtaUpgradeStatusModel;

import java.util.List;

public class QuecOtaUpgrade {
    /**
     * Instances without a group name share this default group and its single listener.
     */
    public static final String DEFAULT_GROUP_NAME = "quec_ota_default_group";
    private String groupName = DEFAULT_GROUP_NAME;

    /**
     * @param groupName group name; the default group is kept when empty
     */
    public QuecOtaUpgrade(String groupName) {
        if (!TextUtils.isEmpty(groupName) ) {
            this.groupName = groupName;
        }
    }

    public QuecOtaUpgrade() {

    }


    /**
     * add a upgrade model, and listen this model
     */
    public void add(OtaUpgradeModel model) {
        OtaUpgradeWorkManager.getInstance().add(model, groupName);
    }

    /**
     * remove a listen model, Ota upgrade stop watch this model
     */
    public void remove(OtaUpgradeModel model) {
        OtaUpgradeWorkManager.getInstance().remove(model, groupName);
    }


    /**
     * add a list upgrade model, and listen this list model
     */
    public void addList(List<OtaUpgradeModel> list) {
        OtaUpgradeWorkManager.getInstance().addList(list, groupName);
    }

    /**
     * set the group this instance works on
     */
    public void setGroup(String groupName) {
        this.groupName = groupName;
    }

    /**
     * set callback to this upgrade group
     */
    public void setListener(QuecCallback<OtaUpgradeStatusModel> callback) {
        OtaUpgradeWorkManager.getInstance().setListener(groupName, callback);
    }

    /**
     * Returns null when the device has no cached status.
     */
    public OtaUpgradeStatusModel getOtaUpgradeCache(String pk, String dk){
        String pdk = OtaUpgradeWorkManager.getInstance().getPdk(pk,dk);
        return OtaUpgradeWorkManager.getInstance().getOtaStatusCache().get(pdk);
    }
    /*
    remove the listener of this group
     */
    public void destroy() {
        OtaUpgradeWorkManager.getInstance().removeListener(groupName);
    }

}
