/*
 * Header name under which TokenInterceptor sends the app language, plus three language code
 * strings.
 */
package com.galrenex.app.quecnetwork.constant;

public class Constant {

    //*************网络证语言头 X-Q-Language**************//
    public static final String LANGUAGE_HEAD = "X-Q-Language";

    public static final String LANGUAGE_CN = "CN";
    public static final String LANGUAGE_EN = "EN";
    public static final String LANGUAGE_HANT = "zh-Hant";

}
