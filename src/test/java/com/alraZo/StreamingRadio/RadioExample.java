/*
 * Runs as a Robolectric test but asserts nothing. A RadioHost drives the plugin's channel the way
 * Dart would, and after each call the main looper is stepped for about three seconds while new
 * toasts and changes to notification 1 are printed. The play arguments come from system properties
 * and are empty strings when unset.
 */
package com.alraZo.StreamingRadio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The start (see README): launches MainActivity and plays Dart's side, sending play with the values given on
 * the command line, then pause, resume, seek and stop a few seconds apart. Prints each call's result, every
 * call that reaches Dart, each toast and the playback notification.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioExample {
    private RadioHost host;
    private int toastsShown;
    private Notification notificationShown;

    @Test
    public void run() throws InterruptedException {
        host = new RadioHost();
        host.dart.setDartListener((channel, call) -> System.out.println("to Dart: " + call.method + " " + call.arguments));
        Map<String, Object> play = new HashMap<>();
        for (String key : new String[] {"url", "title", "desc", "pic", "userAgent"}) {
            play.put(key, System.getProperty(key, ""));
        }
        call("play", play);
        call("pause", null);
        call("resume", null);
        // position uses the same unit that audio.onCurrentPosition reports back to Dart.
        call("seek", Map.of("position", 30000));
        call("stop", null);
        host.activity.destroy();
    }

    private void call(String method, Object arguments) throws InterruptedException {
        System.out.println(method + (arguments == null ? "" : " " + arguments) + " -> " + host.send(method, arguments));
        // The condition always answers false, so waitFor never ends early: it steps and prints for
        // the full 3000 ms, then returns false, and that result is ignored.
        host.waitFor(() -> {
            printToastsAndNotification();
            return false;
        }, 3000);
    }

    private void printToastsAndNotification() {
        // toastsShown remembers how many toasts were already printed, so each new toast gets one
        // line.
        for (; toastsShown < ShadowToast.shownToastCount(); toastsShown++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(1);
        // Id 1 is the one the service runs in the foreground under. The notification is printed
        // only when the object differs from the one seen on the previous step, as happens when it
        // is posted again once the picture has loaded.
        if (notification != null && notification != notificationShown) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (notification.getLargeIcon() == null ? "" : " (with picture)"));
        }
        // Stored even when null, so a notification that is cancelled and later posted again is
        // printed anew.
        notificationShown = notification;
    }
}
