/*
 * Plain holder for a game's settings, filled through setters and carried to the service as JSON by
 * Gson, which reads the private fields directly. The only logic is in getServerType, which falls
 * back to NET_SERVER_OUT when no server type was set.
 */
package com.syvitia.android.core.model;

import com.syvitia.android.WegamersSDK;

/**
 * What the game hands to WegamersSDK.setSdkParams.
 */
public class WeGamersSDKParams {
    private String gameAccountId;
    private String sdkId;
    private String sessionkey;
    private String nickName;
    /**
     * Stays null until set; getServerType supplies the default, and Gson leaves the null field out
     * of the JSON.
     */
    private WegamersSDK.NET_SERVER serverType;
    /** When set, overrides the server that serverType names. */
    private String httpUrl;
    /**
     * Gson writes this under the field name isLandscape, not landscape.
     */
    private boolean isLandscape;
    /**
     * Zero unless set.
     */
    private int skinType;

    public String getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public WegamersSDK.NET_SERVER getServerType() {
        return serverType == null ? WegamersSDK.NET_SERVER.NET_SERVER_OUT : serverType;
    }

    public void setServerType(WegamersSDK.NET_SERVER serverType) {
        this.serverType = serverType;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }
}
