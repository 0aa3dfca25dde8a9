package com.syvitia.android.client.aidl;

// What the SDK's service tells the game's process.
interface IRemoteCallback {
    void onNoticeMessage(String message);
    void onInitComplete();
}
