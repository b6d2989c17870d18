package com.galrenex.app.quecnetwork.bean;

import com.galrenex.basic.common.event.QuecBaseEvent;

/**
 * Description: Token失效
 */
public class TokenInvalid implements QuecBaseEvent {

}
