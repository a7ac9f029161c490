/*
 * Connects the Dart method channel "com.alraZo/RadioPlayer" to RadioUtils calls and sends playback
 * state back to Dart. handleMethodCall dispatches play, stop, seek, pause and resume. It replies
 * success(1) to each of these and notImplemented to anything else. On the first play the plugin
 * subscribes to the Otto bus, and it forwards each RadioPlayEvent to Dart as three separate
 * channel invocations. stop and engine detach unsubscribe again, and the isRegistered flag keeps
 * register and unregister calls paired.
 */
package com.alraZo.StreamingRadio;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alraZo.StreamingRadio.otto.BusProvider;
import com.alraZo.StreamingRadio.otto.events.RadioPlayEvent;
import com.squareup.otto.Subscribe;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * RadioPlayerPlugin
 * The android implementation of a radio player that uses ExoPlayer to support streaming net radio .
 */
public class RadioPlayerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Application context passed to every RadioUtils call. It is set on attach or in registerWith.
     */
    private Context context;
    private MethodChannel channel;

    /**
     * Tracks whether this instance is subscribed to the Otto bus. Repeated play calls then
     * register only once, and stop or detach unregister only after a register.
     */
    private boolean isRegistered = false;


    /**
     * Stores the application context through the private overload. The channel field then ends up
     * referring to the channel built here on the engine's Dart executor.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        onAttachedToEngine(
                binding.getApplicationContext(),
                binding.getBinaryMessenger());
        channel = new MethodChannel(
                binding.getFlutterEngine().getDartExecutor(),
                "com.alraZo/RadioPlayer");
        channel.setMethodCallHandler(this);
    }

    private void onAttachedToEngine(Context applicationContext, BinaryMessenger messenger) {
        this.context = applicationContext;
        channel = new MethodChannel(messenger, "com.alraZo/RadioPlayer");
        channel.setMethodCallHandler(this);
    }

    /**
     * Entry point for the older registrar-based embedding. It builds its own instance from the
     * registrar's context and messenger.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        new RadioPlayerPlugin().onAttachedToEngine(registrar.context(), registrar.messenger());
    }

    /**
     * Turns any exception thrown while handling a call into a Dart error with code "Unexpected
     * error!" and the exception's message.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            handleMethodCall(call, result);
        } catch (Exception e) {
            result.error("Unexpected error!", e.getMessage(), e);
        }
    }

    private void handleMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "play": {
                // Any argument Dart leaves out arrives here as null and is passed to
                // RadioUtils.PlayRadio unchanged.
                final String url_string = call.argument("url");
                final String headtitle = call.argument("title");
                final String contenttext = call.argument("desc");
                final String big_picture = call.argument("pic");
                final String userAgent = call.argument("userAgent");
                // Subscribing before PlayRadio starts playback means the status events that
                // playback produces have a receiver.
                if (!isRegistered) {
                    BusProvider.getInstance().register(this);
                    isRegistered = true;
                }
                Log.d("RadioPlugin","Play Click");
                RadioUtils.PlayRadio(context ,url_string,headtitle,contenttext,big_picture,userAgent);
                break;
            }
            case "stop": {
                RadioUtils.StopRadio(context);
                if (isRegistered) {
                    BusProvider.getInstance().unregister(this);
                    isRegistered = false;
                }

                break;
            }
            case "seek": {
                // call.argument yields an Integer. If "position" is missing, unboxing null throws
                // NullPointerException, which onMethodCall reports as an error.
                final int position = call.argument("position");
                RadioUtils.seekTo(context,position);
                break;
            }
            case "pause": {
                Log.d("PlayerPlugin","pause");
                // pause and resume share playResume: false pauses the player and true resumes it.
                RadioUtils.playResume(context,false);
                break;
            }
            case "resume": {
                Log.d("PlayerPlugin","resume");
                RadioUtils.playResume(context,true);
                break;
            }
            // Any other method is answered with notImplemented. Return here so the call is not
            // also answered with success below.
            default: {
                result.notImplemented();
                return;
            }
        }
        // Reached only by the five named cases. The 1 acknowledges that the request was passed on,
        // not that playback succeeded.
        result.success(1);
    }
    /**
     * Otto calls this for each RadioPlayEvent posted while the plugin is registered. One event
     * becomes three Dart calls, in this order: state, position, duration. For example, a PLAYING
     * event at 5000 ms sends "PLAYING", then 5000, then the duration.
     */
    @Subscribe
    public void onRadioPlayEvent(RadioPlayEvent event) {
        channel.invokeMethod("audio.onPlayerState", buildArguments(event.getPlayerStatus()));
        channel.invokeMethod("audio.onCurrentPosition", buildArguments(event.getCurrentPosition()));
        channel.invokeMethod("audio.onDuration", buildArguments(event.getTotalDuration()));
    }
    /**
     * Wraps one value in a map under the key "value", so every invocation carries a single entry.
     */
    private static Map<String, Object> buildArguments(Object value) {
        final Map<String, Object> arguments = new HashMap<>();
        arguments.put("value", value);
        return arguments;
    }


    /**
     * Clearing the handler stops Dart calls from reaching this instance. Dropping the bus
     * subscription stops events from invoking a detached channel.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        if (isRegistered) {
            BusProvider.getInstance().unregister(this);
            isRegistered = false;
        }
    }
}
