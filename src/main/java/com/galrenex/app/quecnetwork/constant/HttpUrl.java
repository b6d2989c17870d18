/*
 * Empty holder class that declares no fields or methods.
 */
package com.galrenex.app.quecnetwork.constant;

public class HttpUrl {

}
