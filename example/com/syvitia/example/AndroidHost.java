package com.syvitia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Android's part, under Robolectric: creates the services the SDK starts, hands their binders back
 * to the SDK's connection, delivers their start intents, destroys the stopped ones, and starts the
 * activities the SDK asks for.
 */
public class AndroidHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();

    /** Creates the services the manifest declares, as binding with BIND_AUTO_CREATE would. */
    public AndroidHost() {
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_SERVICES).services) {
                create(new ComponentName(info.packageName, info.name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void create(ComponentName component) {
        Intent intent = new Intent().setComponent(component);
        try {
            Service service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent)
                    .create().get();
            services.put(component.getClassName(), service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers the intents the SDK started its services with; a stopped service is destroyed and made anew. */
    public void run() {
        ShadowApplication shadow = shadowOf(app);
        for (Intent stopped; (stopped = shadow.getNextStoppedService()) != null; ) {
            services.remove(stopped.getComponent().getClassName()).onDestroy();
            create(stopped.getComponent());
        }
        for (Intent started; (started = shadow.getNextStartedService()) != null; ) {
            services.get(started.getComponent().getClassName()).onStartCommand(started, 0, 1);
        }
    }

    /** Destroys every service, as Android does when the app's process ends. */
    public void finish() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
    }

    /** Starts the activity the SDK asked for last, or returns null when it asked for none. */
    public Activity startNextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the services and the main looper, letting its clock move on, until the condition
     * holds; false after ten seconds.
     */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
