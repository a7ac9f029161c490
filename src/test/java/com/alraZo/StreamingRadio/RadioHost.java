package com.alraZo.StreamingRadio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.BradeNia.iNitnem.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part, shared by the tests and RadioExample: launches MainActivity, plays Dart's side on its
 * engine, runs the main looper in step with real time, and creates and starts, or destroys, RadioService when
 * the app asks Android to (Robolectric only records such requests).
 */
public class RadioHost {
    public static final String CHANNEL = "com.alraZo/RadioPlayer";

    public final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    public final DartExecutor dart = activity.get().getFlutterEngine().getDartExecutor();
    /** Each call that reached Dart, as "method value". */
    public final List<String> dartCalls = new CopyOnWriteArrayList<>();
    public ServiceController<RadioService> service;
    private long lastStep = System.currentTimeMillis();

    public RadioHost() {
        dart.setDartListener((channel, call) -> dartCalls.add(call.method + " " + call.<Object>argument("value")));
    }

    public String send(String method, Object arguments) {
        String reply = dart.send(CHANNEL, method, arguments);
        step();
        return reply;
    }

    public void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastStep));
        lastStep = now;
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        while (application.getNextStoppedService() != null) {
            destroyService();
        }
        for (Intent start; (start = application.getNextStartedService()) != null; ) {
            destroyService();
            service = Robolectric.buildService(RadioService.class, start).create().startCommand(0, 1);
        }
    }

    /** Steps until the condition holds; false when it still fails after the given time. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        step();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            step();
        }
        return true;
    }

    public boolean reached(String dartCall) throws InterruptedException {
        return waitFor(() -> dartCalls.contains(dartCall), 5000);
    }

    private void destroyService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** Stops the radio and closes the activity: the plugin, RadioUtils and RadioService keep static state. */
    public void close() {
        send("stop", null);
        destroyService();
        activity.destroy();
    }
}
