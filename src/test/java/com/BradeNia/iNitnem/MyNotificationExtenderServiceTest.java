/*
 * Drives MyNotificationExtenderService under Robolectric with hand-built OneSignal results and
 * checks two effects of the push's PushType field: the boolean that onNotificationProcessing
 * returns, and whether a flutter.app_update flag lands in the FlutterSharedPreferences file, the
 * file and key prefix that Flutter's shared_preferences plugin reads. Only app_update returns
 * true. audio_upload and article_upload return false but still raise the flag, while other types,
 * data without PushType and null data do neither.
 */
package com.BradeNia.iNitnem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationExtenderServiceTest {
    private final MyNotificationExtenderService service =
            Robolectric.buildService(MyNotificationExtenderService.class).create().get();
    private final SharedPreferences preferences =
            service.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

    /**
     * Wraps the data in a payload so the service receives it the same way OneSignal would hand it
     * in; additionalData may be null.
     */
    private boolean receive(JSONObject additionalData) {
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = new OSNotificationPayload();
        received.payload.additionalData = additionalData;
        return service.onNotificationProcessing(received);
    }

    private boolean receive(String pushType) throws Exception {
        return receive(new JSONObject().put("PushType", pushType));
    }

    @Test
    public void pushTypeDecidesWhetherShownAndRaisesAppUpdateFlag() throws Exception {
        assertFalse(receive("live_kirtan"));
        assertFalse(receive(new JSONObject().put("hukamnama", "today")));
        // The cast picks the JSONObject overload, so this checks a payload that carries no
        // additional data at all.
        assertFalse(receive((JSONObject) null));
        assertFalse(preferences.contains("flutter.app_update"));

        assertTrue(receive("app_update"));
        assertTrue(preferences.getBoolean("flutter.app_update", false));

        for (String shown : new String[] {"audio_upload", "article_upload"}) {
            // Clearing first shows that each of these types raises the flag on its own, not as a
            // leftover from the app_update call above.
            preferences.edit().clear().commit();
            assertFalse(receive(shown));
            assertTrue(preferences.getBoolean("flutter.app_update", false));
        }
    }
}
