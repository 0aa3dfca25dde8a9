package com.syvitia.android.core.model;

public class LoginModel {
    public String uin;
    public String gameId;
    public String accessToken;
    public String macKey;
    public String headImgUrl;
    /** Expiry of the access token, in milliseconds since the epoch. */
    public long expireAt;
    public Config config;

    public static class Config {
        public String communityHomePage;
        public String personalHomePage;
    }
}
