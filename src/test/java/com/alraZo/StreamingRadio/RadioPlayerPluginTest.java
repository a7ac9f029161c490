/*
 * Tests the radio plugin end to end under Robolectric against a local HttpServer on a free port.
 * /live streams zeros until teardown, /short sends 512 bytes and ends, /pic.png serves an 8x8 PNG
 * for the notification picture, and any other path gets the server's 404. Each test drives the
 * channel through a RadioHost, which also creates and destroys RadioService as the app requests.
 * The tests then check the "method value" strings that reached Dart, along with toasts, wake and
 * Wi-Fi locks, and notification 1. Teardown closes the host before stopping the server, so the
 * player hangs up first.
 */
package com.alraZo.StreamingRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerPluginTest {
    private HttpServer server;
    private ExecutorService serverThreads;
    /**
     * Volatile because the /live handler reads serving on a server thread while stopAll clears it
     * on the test thread; liveRequest carries the request headers back the other way.
     */
    private volatile boolean serving = true;
    private volatile Headers liveRequest;
    private RadioHost host;

    @Before
    public void startStation() throws IOException {
        // Port 0 lets the system pick a free port; url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live", exchange -> {
            liveRequest = exchange.getRequestHeaders();
            // A length of 0 means chunked transfer with no declared size, so the player sees a
            // stream with no end until serving goes false or the client disconnects.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                while (serving) {
                    body.write(new byte[1024]);
                    body.flush();
                    // About 20 KB a second, enough for the player to see data flowing and report
                    // READY.
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException closed) {
                // the player hung up
            }
        });
        // /short declares its length, so the player reads 512 bytes, reaches the end and reports
        // COMPLETED.
        server.createContext("/short", exchange -> reply(exchange, new byte[512]));
        server.createContext("/pic.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            reply(exchange, png.toByteArray());
        });
        // A cached pool lets the endless /live handler hold its own thread while /pic.png is
        // answered on another.
        serverThreads = Executors.newCachedThreadPool();
        server.setExecutor(serverThreads);
        server.start();
        host = new RadioHost();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopAll() {
        // host is null when a test has already destroyed the activity itself.
        if (host != null) {
            host.close();
        }
        // Clearing serving ends the /live loop; shutdownNow interrupts handler threads still
        // sleeping in it, and the handler treats that as the player hanging up.
        serving = false;
        server.stop(0);
        serverThreads.shutdownNow();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String play(String path) {
        return host.send("play", Map.of("url", url(path), "title", "Morning Kirtan", "desc", "Live from the hall",
                "pic", url("/pic.png"), "userAgent", "iNitnem-test"));
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private void loseConnectivity() {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void startAttachesPluginOnItsChannelAndDestroyDetachesIt() {
        // While the plugin is attached, an unknown method answers notImplemented. Once the
        // activity is destroyed the channel has no handler, and the same call comes back as
        // missing plugin.
        assertEquals("notImplemented", host.send("shuffle", null));
        host.activity.destroy();
        assertEquals("missing plugin", host.dart.send(RadioHost.CHANNEL, "shuffle", null));
        // Nulling host keeps stopAll from closing an activity that is already destroyed.
        host = null;
    }

    @Test
    public void playOpensStreamAndPostsForegroundNotification() throws Exception {
        assertEquals("success 1", play("/live"));
        assertTrue(host.reached("audio.onPlayerState PLAYING"));
        // LOADING must be the very first call to reach Dart, ahead of any report from the stream.
        assertEquals("audio.onPlayerState LOADING", host.dartCalls.get(0));
        // Long.MIN_VALUE + 1 is ExoPlayer's unknown-duration value, which the player returns for a
        // live stream, so that is the duration Dart receives.
        assertTrue(host.dartCalls.contains("audio.onDuration " + (Long.MIN_VALUE + 1)));
        // The userAgent argument and an open-ended Range starting at byte 0 must both reach the
        // station's request.
        assertEquals("iNitnem-test", liveRequest.getFirst("User-Agent"));
        assertEquals("bytes=0-", liveRequest.getFirst("Range"));
        // While playing, a wake lock and exactly one Wi-Fi lock must be held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, shadowOf(context().getSystemService(WifiManager.class)).getActiveLockCount());

        assertEquals(1, shadowOf(host.service.get()).getLastForegroundNotificationId());
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        // The picture from /pic.png arrives after the first post, so this waits up to 10 s for the
        // notification to be posted again with a large icon.
        assertTrue(host.waitFor(() -> shadowOf(notifications).getNotification(1).getLargeIcon() != null, 10000));
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("mediaPlayer", notification.getChannelId());
        assertEquals("Morning Kirtan", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Live from the hall", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void playOfflineShowsToastAndStartsNothing() {
        // With no active network, play must show the toast and return before any service start or
        // Dart call.
        loseConnectivity();
        play("/live");
        assertTrue(ShadowToast.showedToast("No Internet Connection"));
        // host.service stays null because step() never saw a start request.
        assertNull(host.service);
        assertTrue(host.dartCalls.isEmpty());
    }

    @Test
    public void pauseResumeAndSeekReachThePlayer() throws Exception {
        play("/live");
        assertTrue(host.reached("audio.onPlayerState PLAYING"));
        assertEquals("success 1", host.send("pause", null));
        assertTrue(host.reached("audio.onPlayerState PAUSED"));
        // Pausing must release the wake lock, and resuming must take it again.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.dartCalls.clear();
        host.send("resume", null);
        assertTrue(host.reached("audio.onPlayerState PLAYING"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.dartCalls.clear();
        // Over one second of looper time after resuming, exactly one onPlayerState call may
        // arrive, and it must say PLAYING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("audio.onPlayerState PLAYING"),
                host.dartCalls.stream().filter(call -> call.startsWith("audio.onPlayerState")).collect(Collectors.toList()));

        host.send("seek", Map.of("position", 600000));
        // substring(24) skips the 24 characters of "audio.onCurrentPosition " to parse the
        // reported position, which must reach at least 600000 after the seek.
        assertTrue(host.waitFor(() -> host.dartCalls.stream().anyMatch(call ->
                call.startsWith("audio.onCurrentPosition ")
                        && Long.parseLong(call.substring(24)) >= 600000), 5000));
        // A seek without a position must come back as an error reply.
        assertTrue(host.send("seek", Map.of()).startsWith("error "));
    }

    @Test
    public void stopReleasesPlayerLocksAndNotification() throws Exception {
        play("/live");
        assertTrue(host.reached("audio.onPlayerState PLAYING"));
        assertEquals("success 1", host.send("stop", null));
        // No wait is needed before these checks, because send has already stepped the looper once
        // and STOPPED, the service teardown and the lock release must all be done by then.
        assertTrue(host.dartCalls.contains("audio.onPlayerState STOPPED"));
        assertNull(host.service);
        // Reads the static mPlayer field by reflection to prove the player was set back to null.
        assertNull(ReflectionHelpers.getStaticField(RadioService.class, "mPlayer"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, shadowOf(context().getSystemService(WifiManager.class)).getActiveLockCount());
        assertNull(shadowOf(context().getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void lostStreamStopsRadio() throws Exception {
        // No context matches /missing, so the server answers 404, the player fails, and the app
        // must show Not Broadcasting, report STOPPED and stop the service.
        play("/missing");
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("Not Broadcasting"), 5000));
        assertTrue(host.dartCalls.contains("audio.onPlayerState STOPPED"));
        assertNull(host.service);
        // A stop after the radio has already stopped must still report STOPPED.
        host.dartCalls.clear();
        host.send("stop", null);
        assertTrue(host.dartCalls.contains("audio.onPlayerState STOPPED"));

        host.dartCalls.clear();
        play("/live");
        assertTrue(host.reached("audio.onPlayerState PLAYING"));
        // Dropping the network and sending the connectivity broadcast must stop a playing radio
        // and show the offline toast.
        loseConnectivity();
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("No Internet Connection"), 5000));
        assertTrue(host.reached("audio.onPlayerState STOPPED"));
        assertNull(host.service);
    }

    @Test
    public void streamEndingWhilePlayingCompletes() throws Exception {
        play("/short");
        assertTrue(host.reached("audio.onPlayerState COMPLETED"));
        // Once the stream ends, the wake lock must be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void secondStartOfTheServiceReportsEachChangeOnce() throws Exception {
        play("/live");
        assertTrue(host.reached("audio.onPlayerState PLAYING"));
        host.dartCalls.clear();
        // A second startCommand with start id 2 goes to the running service and re-reports
        // PLAYING. After that, a single pause must still give only its two PAUSED reports.
        host.service.startCommand(0, 2);
        assertTrue(host.reached("audio.onPlayerState PLAYING"));
        host.dartCalls.clear();
        // Sent straight on the executor and followed by idle() rather than host.send, so the count
        // covers only what is already queued, with no further looper time passing.
        host.dart.send(RadioHost.CHANNEL, "pause", null);
        shadowOf(Looper.getMainLooper()).idle();
        // once from the state change, once from its progress update
        assertEquals(2, host.dartCalls.stream().filter("audio.onPlayerState PAUSED"::equals).count());
    }

    @Test
    public void serviceRestartedWithoutAudioPathIsDestroyedCleanly() {
        // A service started with an intent that has no extras must be created, started and
        // destroyed without leaving its seek receiver registered.
        Robolectric.buildService(RadioService.class).create().startCommand(0, 1).destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent("com.alraZo.StreamingRadio.SEEK_RADIO_ACTION")));
    }

    @Test
    public void registrarOfV1HostHandsContextAndMessenger() throws Exception {
        // A bare DartExecutor with no activity exercises the v1 registerWith path; the listener
        // keeps only the last value for each method.
        DartExecutor dart = new DartExecutor();
        Map<String, Object> loading = new HashMap<>();
        dart.setDartListener((channel, call) -> loading.put(call.method, call.argument("value")));
        RadioPlayerPlugin.registerWith(new PluginRegistry.Registrar() {
            @Override
            public Context context() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public BinaryMessenger messenger() {
                return dart;
            }
        });
        try {
            // Nothing here creates the service. The check covers only the start request the plugin
            // makes, whose extras carry the url and title as audioPath and audioTitle.
            dart.send(RadioHost.CHANNEL, "play", Map.of("url", url("/live"), "title", "Asa di Var"));
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(url("/live"), start.getStringExtra("audioPath"));
            assertEquals("Asa di Var", start.getStringExtra("audioTitle"));
            assertEquals("LOADING", loading.get("audio.onPlayerState"));
        } finally {
            dart.send(RadioHost.CHANNEL, "stop", null);
        }
    }
}
