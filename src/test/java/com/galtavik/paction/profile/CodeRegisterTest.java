/*
 * Covers the profile's code register page: registering an employer code, rejected codes, leaving
 * the employer, and pages whose requests fail. openCodeRegister opens the page from the profile
 * and lets its requests answer, so the header shows whether the user already holds a code; submit
 * types a code and taps the button. Results are checked on screen and, through user(), in the user
 * record the backend keeps. bottomBarEnabled is the sign, once an error shows, that the page has
 * finished its request.
 */
package com.galtavik.paction.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeRegisterTest extends ProfileTest {

    /** The code register page, once it shows whether the user has a code. */
    private static void openCodeRegister(MainActivity main) throws InterruptedException {
        openProfile(main);
        main.findViewById(R.id.profile_code_register_button).performClick();
        // Without this wait the header could be read before the page knows whether the user has a
        // code.
        letCallsAnswer();
    }

    /** Types the code and submits it. */
    private static void submit(MainActivity main, String code) {
        ((EditText) main.findViewById(R.id.code_register_edit_code)).setText(code);
        main.findViewById(R.id.code_register_button).performClick();
    }

    @Test
    public void registersAnEmployerCodeAndLeavesIt() throws Exception {
        MainActivity main = mainScreen("employee@example.com");
        openCodeRegister(main);
        // No error is shown before anything is submitted.
        assertEquals(View.GONE, main.findViewById(R.id.error_message).getVisibility());
        EditText code = main.findViewById(R.id.code_register_edit_code);
        View submit = main.findViewById(R.id.code_register_button);
        assertFalse(submit.isEnabled());
        // Typing and clearing the field leaves the button disabled, so its state follows the
        // field's current text.
        code.setText("X");
        code.setText("");
        assertFalse(submit.isEnabled());
        submit.performClick();
        // With the field empty, the click leaves the header asking for a code.
        assertEquals(main.getString(R.string.code_register_enter_code), text(main, R.id.code_register_header));

        code.setText("NOPE-123");
        submit.performClick();
        // An unknown code is refused only once the server answers, hence the wait.
        waitFor(() -> text(main, R.id.code_register_header).equals(main.getString(R.string.code_register_error_msg)));
        screenshot(main, "target/shots/j27-unknown-code.png");

        code.setText("acme-2020");
        // Editing the field after an error puts the header back to the prompt.
        assertEquals(main.getString(R.string.code_register_enter_code), text(main, R.id.code_register_header));
        submit.performClick();
        waitFor(() -> text(main, R.id.code_register_header).equals("Acme Logistics"));
        // Typed lowercase, the code is shown upper-cased, with the business name as the header.
        assertEquals("ACME-2020", text(main, R.id.code_register_code_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.code_leave_button).getVisibility());
        assertEquals(View.GONE, code.getVisibility());
        screenshot(main, "target/shots/j27-registered.png");
        // The user record on the backend now carries the employer's business name.
        assertEquals("Acme Logistics", user().get("businessName").getAsString());

        main.findViewById(R.id.code_leave_button).performClick();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        // Leaving first asks for confirmation with the leave message.
        assertEquals(main.getString(R.string.code_register_leave_msg), dialogMessage());
        screenshot(leave, "target/shots/j27-leave.png");
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reappearing field marks the leave as answered; header, empty field and hidden error
        // then match the page's first state.
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.code_register_enter_code), text(main, R.id.code_register_header));
        assertEquals("", code.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.error_message).getVisibility());
        // Both the business name and the code are cleared on the backend.
        assertTrue(user().get("businessName").isJsonNull());
        assertTrue(user().get("upngoCode").isJsonNull());
    }

    @Test
    public void aCodeTheServerCannotTakeShowsTheErrorAndHidesTheSpinner() throws Exception {
        MainActivity main = mainScreen("offline.employee@example.com");
        openCodeRegister(main);
        String error = main.getString(R.string.code_register_error_msg);
        // Restarted, the backend no longer knows this user and answers with an error status.
        restartServers();
        submit(main, "acme-2020");
        // The error header alone is not enough; the bottom bar's logo item must also be enabled
        // again.
        waitFor(() -> text(main, R.id.code_register_header).equals(error) && bottomBarEnabled(main));

        // With the backend down when the page opens, the user is never loaded.
        main.onBackPressed();
        // Back on the profile, waiting until it is loaded before the servers stop.
        waitFor(() -> main.findViewById(R.id.profile_code_register_button) != null && bottomBarEnabled(main));
        // Stopped before the page opens, so the page's own load fails as well as the submit.
        servers.stop();
        try {
            main.findViewById(R.id.profile_code_register_button).performClick();
            waitFor(() -> main.findViewById(R.id.code_register_edit_code) != null);
            submit(main, "acme-2020");
            waitFor(() -> text(main, R.id.code_register_header).equals(error) && bottomBarEnabled(main));
        } finally {
            // In finally, so the servers run again for later tests even when a wait fails.
            restartServers();
        }
    }

    private static boolean bottomBarEnabled(MainActivity main) {
        // The enabled state of the bottom bar's logo item.
        return main.getBottomNavigatorView().getMenu().findItem(R.id.navigation_logo).isEnabled();
    }

    @Test
    public void aRegisteredCodeShowsOnArrival() throws Exception {
        MainActivity main = mainScreen("registered@example.com");
        // The code is set on the backend directly, so the page must show it from its own load on
        // arrival.
        backend("POST", "users/" + userId, "{\"upngoCode\":\"northwind\"}");
        openCodeRegister(main);
        assertEquals("Northwind Traders", text(main, R.id.code_register_header));
        // Stored lowercase, the code is shown upper-cased.
        assertEquals("NORTHWIND", text(main, R.id.code_register_code_text));

        // A user who already holds a code gets no field to type one.
        assertEquals(View.GONE, main.findViewById(R.id.code_register_edit_code).getVisibility());
    }
}
