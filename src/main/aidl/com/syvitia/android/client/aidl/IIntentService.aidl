package com.syvitia.android.client.aidl;

import com.syvitia.android.client.aidl.IRemoteCallback;

// The binder that WeGamersService hands to ServiceCompat.IntentServiceConnection.
interface IIntentService {
    void registerRemote(IRemoteCallback callback);
    void unregisterRemote();
}
