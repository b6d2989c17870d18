/*
 * Pairs a QuecGroupShareInfo with a QuecGroupUserInfo so that share details and user details
 * travel as one model. Both parts are null until set.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

public class QuecGroupShareInfoBean implements QuecBaseModel {
    private QuecGroupShareInfo shareInfo;
    private QuecGroupUserInfo userInfo;

    public QuecGroupShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(QuecGroupShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public QuecGroupUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(QuecGroupUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
