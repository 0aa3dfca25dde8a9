/*
 * Builds the semicolon-separated header line that comes before each event body, from preference
 * values, device data and an MD5 checksum over the body's first line. One shared instance holds
 * the loaded fields and the last checksum, so load must be called before build for each report to
 * pick up the current stored values.
 */
package com.syvitia.libstatistics.event;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.libstatistics.storage.AgentUtils;

public class HeadBuilder {
    private static HeadBuilder instance = new HeadBuilder();

    private String type = "head";
    private String os = "android";
    private String appId ;
    private String deviceId ;
    private String userId ;
    private String channel ;
    private String language ;
    private int versionCode ;

    private boolean isGuest;
    private String checksum;

    private HeadBuilder() {
    }

    /**
     * Reads every field fresh from preferences and the device on each call, and returns the shared
     * instance rather than a new one.
     */
    public static HeadBuilder load(Context context) {
        instance.appId = AgentUtils.getAppId(context);
        instance.userId = AgentUtils.getUserId(context);
        instance.channel = AgentUtils.getChannel(context);
        instance.language = AgentUtils.getLanguage(context);

        instance.deviceId = WeGamersUtil.getDeviceID(context);
        instance.versionCode = WeGamersUtil.getVersionCode(context);
        instance.isGuest = AgentUtils.isGuest(context);
        return instance;
    }

    public String build(Context context, String body, BaseEvent.HeadDataWriter dataWriter) throws Exception {
        if(TextUtils.isEmpty(body)){
            throw new Exception("body = null");
        }

        // Only the text before the first newline goes into the checksum: a body of "a\nb" hashes
        // "a" followed by the fixed string and the device id, while a body of "\n" splits to an
        // empty array and is hashed whole.
        String[] split = body.split("\\n");
        // Checksum: Md5(body 的第一行 + 密钥 + deviceId)
        if(split.length > 0){
            body = split[0] + "CHECKSUM_SALT" + WeGamersUtil.getDeviceID(context);
        }else{
            body = body + "CHECKSUM_SALT" + WeGamersUtil.getDeviceID(context);
        }
        checksum = WeGamersUtil.getMD5OfBytes(body.getBytes());

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("type=")
                .append(type)
                .append(";")
                .append("appId=")
                .append(appId)
                .append(";")
                .append("deviceId=")
                .append(deviceId)
                .append(";")
                .append("os=")
                .append(os)
                .append(";")
                .append("version=")
                .append(String.valueOf(versionCode))
                .append(";");

        // userId is left out when empty, while channel and language are written even when empty,
        // giving down=;lang=;.
        if(!TextUtils.isEmpty(userId)){
            stringBuilder.append("userId=")
                    .append(userId)
                    .append(";");
        }

        stringBuilder.append("down=")
                .append(channel)
                .append(";")
                .append("lang=")
                .append(language)
                .append(";");

        // Extra fields from the event land between lang and isguest; the line always ends with
        // checksum and a newline that separates the header from the body.
        if (dataWriter != null) {
            dataWriter.append(stringBuilder);
        }

        stringBuilder .append("isguest=")
                .append((isGuest) ? 1 : 0)
                .append(";")
                .append("checksum=")
                .append(checksum)
                .append(";\n");

        return stringBuilder.toString();
    }
}
