/*
 * Empty marker interface that gives event types one shared type.
 */
package com.galrenex.basic.common.event;

public interface QuecBaseEvent {

}
