package com.galtavik.paction.profile;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.dashboard.DashBoardFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The profile screens of a signed-in user, reached from the main screen. */
abstract class ProfileTest extends AppTest {

    /** The backend's id of the user {@link #mainScreen} signed in. */
    protected int userId;
    protected ActivityController<MainActivity> controller;

    /**
     * The main screen of a signed-in user, Ann, whose onboarding answers are activity level 3 and
     * postal code K1A 0B1.
     */
    protected MainActivity mainScreen(String email) throws Exception {
        userId = signedInUserAtMainScreen(email);
        backend("PUT", "users/" + userId + "/onboarding",
                "[{\"questionKey\":\"postalCode\",\"answerValue\":\"K1A 0B1\",\"isAnswered\":true}]");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Opens the profile from the home screen and waits until it shows the user. */
    protected static void openProfile(MainActivity main) throws InterruptedException {
        DashBoardFragment home = (DashBoardFragment) main.getSupportFragmentManager().findFragmentByTag("Home");
        home.profileNavigator();
        waitFor(() -> text(main, R.id.profile_goal_min).length() > 0);
    }

    /** The text of the view with this id, or "" while there is none. */
    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The user as the backend has it now. */
    protected static JsonObject user() throws Exception {
        return JsonParser.parseString(backend("GET", "users/sub/" + CognitoService.getSub(), null)).getAsJsonObject();
    }

    /** The user's onboarding answers as the backend has them now, by question. */
    protected Map<String, String> answers() throws Exception {
        Map<String, String> answers = new HashMap<>();
        for (JsonElement answer : JsonParser.parseString(backend("GET", "users/" + userId + "/onboarding", null)).getAsJsonArray()) {
            answers.put(answer.getAsJsonObject().get("questionKey").getAsString(),
                    answer.getAsJsonObject().get("answerValue").getAsString());
        }
        return answers;
    }
}
