package com.galrenex.app.smart_home_sdk.bean;

/**
 * An invitation of a member into a family (sent as parameters).
 */
public class InviteFamily {
}
