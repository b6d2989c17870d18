/*
 * Holds only the token, which can be set but not read back.
 */
package com.galrenex.app.websocket.websocket.cmd;

/**
 * Data of the login frame: the access token.
 */
public class LoginCmd {
    private String token;

    public void setToken(String token) { this.token = token; }
}
