/*
 * Has no setters, so its values come only from parsing. If the data or a token object is missing
 * from the answer, that getter returns null.
 */
package com.galrenex.app.quecnetwork.bean;

/**
 * Sign-in and token-refresh answer: {code, msg, data: {accessToken: {token, expirationTime},
 * refreshToken: {token, expirationTime}}}, expiration times in seconds.
 */
public class LoginSuccess {
    private int code;
    private String msg;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataDTO getData() {
        return data;
    }

    /**
     * DataDTO uses TokenDTO for both tokens, so the access token and the refresh token share one
     * shape: token text plus an expiry.
     */
    public static class DataDTO {
        private TokenDTO accessToken;
        private TokenDTO refreshToken;

        public TokenDTO getAccessToken() {
            return accessToken;
        }

        public TokenDTO getRefreshToken() {
            return refreshToken;
        }
    }

    public static class TokenDTO {
        private String token;
        private long expirationTime;

        public String getToken() {
            return token;
        }

        public long getExpirationTime() {
            return expirationTime;
        }
    }
}
