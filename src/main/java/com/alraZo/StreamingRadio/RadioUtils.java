/*
 * Static helpers that drive the radio playback service from the UI side through intents and
 * broadcasts. PlayRadio checks connectivity, posts LOADING on the event bus, restarts RadioService
 * with the stream details as extras, and registers myReceiver for connectivity changes and for the
 * service's start and no-live broadcasts. The receiver relays start notices under a utils action.
 * When the network drops or nothing is broadcasting, it calls StopRadio, which stops the service,
 * posts STOPPED and unregisters the receiver. seekTo and playResume only send broadcasts and leave
 * the service to act on them.
 */
package com.alraZo.StreamingRadio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.alraZo.StreamingRadio.otto.BusProvider;
import com.alraZo.StreamingRadio.otto.events.RadioPlayEvent;

public class RadioUtils {

    private static final String TAG = "RadioService";
    public static String PLAY_RADIO_ACTION = "PlayRadioAction";
    public static String STOP_RADIO_ACTION = "StopRadioAction";

    /**
     * Actions myReceiver listens for; the last one is the system connectivity-change broadcast.
     */
    private static final String PLAY_START = "com.alraZo.StreamingRadio.PLAY_START_FROM_SERVICE";
    private static final String NO_LIVE = "com.alraZo.StreamingRadio.NO_LIVE_FROM_SERVICE";
    private static final String NETWORK_STATUS = "android.net.conn.CONNECTIVITY_CHANGE";

    public static void PlayRadio(Context context, String rURL, String eventTitle, String eventDescription,String eventPic,String userAgent) {
        try {
            // An offline request only shows a toast: it posts no status and touches neither the
            // service nor the receiver.
            if (isOnline(context)) {
                setPlayerStatus("LOADING");
                // Stopping any running instance first makes the service start anew with these
                // extras, instead of getting them as another start request.
                context.stopService(new Intent( context, RadioService.class));
                Intent play = new Intent(context, RadioService.class);
                play.putExtra("audioPath", rURL);
                play.putExtra("audioTitle", eventTitle);
                play.putExtra("audioDescription", eventDescription);
                play.putExtra("audioImage", eventPic);
                play.putExtra("userAgent", userAgent);
                context.startService(play);
                // Announces the start attempt right away; actual playback is reported later
                // through PLAY_START.
                Intent i = new Intent();
                i.setAction("com.alraZo.StreamingRadio.PLAY_INIT_FROM_UTILS");
                context.sendBroadcast(i);
                // Listen for connectivity changes and service playback notifications
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(NETWORK_STATUS);
                // Registering on the application context lets the receiver outlive the calling
                // activity's context until StopRadio removes it.
                context.getApplicationContext().registerReceiver(myReceiver, intentFilter);
                context.getApplicationContext().registerReceiver(myReceiver, new IntentFilter(PLAY_START));
                context.getApplicationContext().registerReceiver(myReceiver, new IntentFilter(NO_LIVE));
            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure while starting replaces the LOADING status posted above with STOPPED.
            Log.d(TAG, "" + e.getMessage());
            setPlayerStatus("STOPPED");
        }
    }

    public static BroadcastReceiver myReceiver = new BroadcastReceiver() {
        private boolean headsetConnected = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Connectivity broadcasts that still report a connected or connecting network are
            // ignored.
            if (action.equals(NETWORK_STATUS)) {

                if(!isOnline(context)){
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
                    StopRadio(context);
                }
            } else if (action.equals(NO_LIVE)) {
                Log.d("UTILS ", "NO_LIVE");
                StopRadio(context);
                Toast.makeText(context, "Not Broadcasting", Toast.LENGTH_LONG).show();
            }else if (action.equals(PLAY_START)) {
                // The incoming intent is reused, so any extras the service put on PLAY_START are
                // forwarded under the new action.
                intent.setAction("com.alraZo.StreamingRadio.PLAY_START_FROM_UTILS");
                context.sendBroadcast(intent);
                Log.d("Play ", "PLAY_START");
            }
        }

    };

    /**
     * Stops the service, announces the stop, posts STOPPED, then drops the receiver; all
     * exceptions are swallowed.
     */
    public static void StopRadio(Context context) {
        try {
            Log.w(TAG, "Radio Services Stopped");
            context.stopService(new Intent(context, RadioService.class));
            Intent i = new Intent();
            i.setAction("com.alraZo.StreamingRadio.PLAY_STOP_FROM_UTILS");
            context.sendBroadcast(i);
            setPlayerStatus("STOPPED");
            Log.w(TAG, "Broadcast Receiver unRegister");
            // The stop broadcast and STOPPED status go out before this call, so they are sent even
            // when the receiver is not registered and the resulting exception lands in the catch.
            context.getApplicationContext().unregisterReceiver(myReceiver);

        } catch (Exception e) {
        }
    }

    public static void seekTo(Context context,int pos) {
        Intent i = new Intent();
        i.setAction("com.alraZo.StreamingRadio.SEEK_RADIO_ACTION");
        // The position is passed through unchanged as an int; the receiving side decides its unit.
        i.putExtra("PlayerPosition", pos);
        Log.d("RadioUtils > " , "seekTo > " + pos);
        context.sendBroadcast(i);
    }

    public static void playResume(Context context,boolean playWhenReady) {
        Intent i = new Intent();
        i.setAction("com.alraZo.StreamingRadio.SEEK_PAUSE_PLAY_ACTION");
        // A single action covers both pause and resume, told apart by the boolean in "val".
        i.putExtra("val", playWhenReady);
        context.sendBroadcast(i);
    }


    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connecting network counts as online; no active network returns false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private static void setPlayerStatus(String status){
        RadioPlayEvent radioPlayEvent = new RadioPlayEvent();
        radioPlayEvent.setPlayerStatus(status);
        // Only the status is set, so subscribers see position and duration as zero.
        BusProvider.getInstance().post(radioPlayEvent);
    }

}
