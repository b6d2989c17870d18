package com.galrenex.app.websocket;

/**
 * 自定义R文件，工程中任何资源都无法与 之相关
 */
public final class R {
    private R() {}
}
