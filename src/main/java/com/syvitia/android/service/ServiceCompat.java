/*
 * Keeps the bound intent service's interface in a connection callback. It is set when binding
 * succeeds and cleared when the service goes away, so callers can check it for null before use.
 */
package com.syvitia.android.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syvitia.android.client.aidl.IIntentService;

public class ServiceCompat {

    /**
     * Holds the service's interface while it is connected.
     */
    public static class IntentServiceConnection implements ServiceConnection {
        protected IIntentService mIntentService;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIntentService = IIntentService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIntentService = null;
        }
    }
}
