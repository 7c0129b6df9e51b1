/*
 * Checks push-token registration. A new token arrives through the messaging service, and the main
 * screen then registers it for the signed-in member with language and platform and clears the
 * new-token flag. A second member who signs in gets the same token registered again.
 */
package com.galtavik.paction;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtavik.paction.fcm.MyFirebaseMessagingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmHelperTest extends AppTest {

    @Test
    public void theMainScreenRegistersANewTokenOnceAndAgainForANewUser() throws Exception {
        signedInUserAtMainScreen("token.user@example.com");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> List.of("en", "android", "token-1").equals(servers.pushRegistration("token.user@example.com")));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With a default of true, the wait lasts until the flag is both present and false.
        waitFor(() -> !preferences.getBoolean(MyFirebaseMessagingService.FCM_TOKEN_NEW, true));

        settle();
        signedInUserAtMainScreen("next.user@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> List.of("en", "android", "token-1").equals(servers.pushRegistration("next.user@example.com")));
    }
}
