/*
 * Opens the notification test screen with native graphics and checks that its tab row has seven
 * tabs, with "M" as the top label of the last one. It then saves a screenshot.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galtavik.paction.fcm.NotificationTestActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTestActivityTest extends AppTest {

    @Test
    public void opensWithItsTabRow() throws Exception {
        NotificationTestActivity activity = Robolectric.buildActivity(NotificationTestActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(7, tabs.getTabCount());
        // Index 6 is the seventh and last tab; its label is read from the tab's custom view, not
        // from the tab text.
        TextView top = tabs.getTabAt(6).getCustomView().findViewById(R.id.tv_top);
        assertEquals("M", top.getText().toString());
        screenshot(activity, "target/notification-test-screen.png");
    }
}
