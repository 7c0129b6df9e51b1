/*
 * Drives the app tour screen under Robolectric. It checks that the pager holds five pages, then
 * taps the log-in and register buttons and checks which activity each tap starts.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import com.galtavik.paction.amazonUserPoolRegisterUser.login.SocialLoginActivity;
import com.galtavik.paction.amazonUserPoolRegisterUser.register.SocialRegisterActivity;
import com.galtavik.paction.apptour.AppTourCarouselActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTourCarouselActivityTest extends AppTest {

    @Test
    public void showsTheIntroPagesAndOpensLogInAndRegister() {
        // setup() runs create, start and resume, so the pager and buttons exist before they are
        // looked up.
        AppTourCarouselActivity tour = Robolectric.buildActivity(AppTourCarouselActivity.class).setup().get();
        ViewPager2 pages = tour.findViewById(R.id.onboard_carousel_viewpager);
        assertEquals(5, pages.getAdapter().getItemCount());

        ((Button) tour.findViewById(R.id.onboard_carousel_login_btn)).performClick();
        // getNextStartedActivity removes the intent it returns, so the register check below sees
        // only the intent from its own tap.
        assertEquals(SocialLoginActivity.class.getName(),
                shadowOf(tour).getNextStartedActivity().getComponent().getClassName());

        ((Button) tour.findViewById(R.id.onboard_carousel_register_btn)).performClick();
        assertEquals(SocialRegisterActivity.class.getName(),
                shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
    }
}
