/*
 * The same service under another class: both starters name this subclass, so every start and bind
 * targets it instead of WeGamersService. The stored connection is a static field of the parent, so
 * it is shared by both classes.
 */
package com.syvitia.android;

import android.content.Context;

import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;

/**
 * WeGamersService in a process of its own (see WeGamersUtil.isTryWeGamersProcess).
 */
public class WeGamersServiceForProcess extends WeGamersService {

    public static void start(Context context, ServiceCompat.IntentServiceConnection connection,
                             WeGamersSDKParams params, String action) {
        start(context, WeGamersServiceForProcess.class, connection, params, action);
    }

    public static void start(Context context, ServiceCompat.IntentServiceConnection connection, String action) {
        start(context, WeGamersServiceForProcess.class, connection, null, action);
    }
}
