/*
 * Holds a group's share details: a share code and the accepting and sharing expiry values. All
 * four are stored as Strings with plain accessors and no parsing.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

public class QuecGroupShareInfo implements QuecBaseModel {

    private String acceptingExpireAt;

    private String sharingExpireAt;
    /**
     * Kept as a String despite the Ts suffix, so any numeric comparison must parse it first.
     * Nothing in this class keeps it consistent with sharingExpireAt.
     */
    private String sharingExpireAtTs;

    private String shareCode;

    public String getAcceptingExpireAt() {
        return acceptingExpireAt;
    }

    public void setAcceptingExpireAt(String acceptingExpireAt) {
        this.acceptingExpireAt = acceptingExpireAt;
    }

    public String getSharingExpireAt() {
        return sharingExpireAt;
    }

    public void setSharingExpireAt(String sharingExpireAt) {
        this.sharingExpireAt = sharingExpireAt;
    }

    public String getSharingExpireAtTs() {
        return sharingExpireAtTs;
    }

    public void setSharingExpireAtTs(String sharingExpireAtTs) {
        this.sharingExpireAtTs = sharingExpireAtTs;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
}
