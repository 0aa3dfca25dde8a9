package com.syvitia.libstatistics.config;

public class AgentConfig {
    public static String PREF_NAME = "IGG_Agent";
    public static String APP_KEY_META = "IGG_APPKEY";


    /**
     * Gates debug logging and the init check in IggAgent.checkUserId.
     */
    public static boolean DEBUG = true;
}
