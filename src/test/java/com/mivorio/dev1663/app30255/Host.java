package com.mivorio.dev1663.app30255;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does for the app what Android does and Robolectric leaves to the test: it hands the services the
 * app starts their intents, binds the playback service, and lets the services' threads work.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final SoundboardService player;
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    Host() {
        // The user has let the app show notifications.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // Every track plays for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The playback service is built once per host and reused for every start and bind.
        player = Robolectric.buildService(SoundboardService.class).create().get();
        // Binding to the playback service returns this binder without going through a real bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundboardService.class),
                player.onBind(new Intent()));
    }

    /** Delivers the started and stopped services' intents, then runs what the main thread has queued. */
    void run() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = serviceOf(intent);
            if (name.equals(SoundboardService.class.getName())) {
                // The playback service is never added to running, so a stop intent for it does
                // nothing here.
                player.onStartCommand(intent, 0, ++startId);
                continue;
            }
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                // A service is created on its first start and kept until it is stopped.
                service = Robolectric.buildService(classOf(name), intent).create();
                running.put(name, service);
            }
            // Start ids keep rising across all services, beginning at 1.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // In one run, stops are handled only after all starts.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = running.remove(serviceOf(intent));
            if (service != null) {
                service.destroy();
            }
        }
        // Runs what the services posted to the main thread, such as toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The running instance of a started service. */
    <T extends Service> T service(Class<T> type) {
        // Throws NullPointerException if the service was never started or has been stopped.
        return type.cast(running.get(type.getName()).get());
    }

    /** Runs the host until the condition holds, for at most ten seconds. */
    void waitFor(BooleanSupplier condition) {
        // The host runs at least once, even when the condition already holds, then every 20 ms
        // until the condition holds or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        run();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            run();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The broadcasts sent so far with this action. */
    List<Intent> sent(String action) {
        List<Intent> sent = new ArrayList<>();
        // The list is copied so that the loop does not see broadcasts added while it runs.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** Waits for the first broadcast with this action. */
    Intent answer(String action) {
        waitFor(() -> !sent(action).isEmpty());
        // Returns the earliest matching broadcast, not the newest.
        return sent(action).get(0);
    }

    private String serviceOf(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        // An implicit intent is resolved through the package manager; if nothing matches, the test
        // fails.
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        assertTrue("no service for " + intent, info != null);
        return info.serviceInfo.name;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> classOf(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
