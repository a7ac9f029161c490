/*
 * Decides for each incoming OneSignal push whether to hide it, and may set a flag in the Flutter
 * shared preferences. It reads "PushType" from the payload's additional data. An "app_update" push
 * is hidden. The types app_update, audio_upload and article_upload all set the boolean
 * "flutter.app_update" to true. Every other type is shown and leaves the preferences alone.
 */
package com.BradeNia.iNitnem;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        Boolean hideNotification = false;
        JSONObject data = receivedResult.payload.additionalData;
        // Read properties from result. - PushType must be present; a push without additional data is shown.
        if (data == null) {
            return hideNotification;
        }
        try {
            // getString throws JSONException when the key is absent. The empty catch then leaves
            // hideNotification false, so the push is shown and no flag is written.
            String pushType = data.getString("PushType");
            if(pushType.equals("app_update")){
                hideNotification = true;
            }
            // All three types write the same key, "flutter.app_update", not a key per type.
            if(pushType.equals("app_update") || pushType.equals("audio_upload") || pushType.equals("article_upload")) {
                SharedPreferences sharedpreferences;
                SharedPreferences.Editor editor;
                // "FlutterSharedPreferences" and the "flutter." key prefix are the file and prefix
                // that Flutter's shared_preferences plugin uses on Android.
                sharedpreferences = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                editor = sharedpreferences.edit();
                editor.putBoolean("flutter." + "app_update", true);
                // apply writes to disk in the background, so the method returns without waiting
                // for the write.
                editor.apply();
            }
        } catch (JSONException e) {

        }
        // Return true to stop the notification from displaying.
        return hideNotification;
    }
}
