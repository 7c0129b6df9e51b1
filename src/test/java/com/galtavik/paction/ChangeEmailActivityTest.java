/*
 * Checks the change-email journey. A signed-in member taps Change on the main screen's
 * verification banner and types a new address twice. On a match the app saves the address in lower
 * case and sends a new verification link.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galtavik.paction.changeemail.ChangeEmailActivity;
import com.galtavik.paction.customview.GravityTextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeEmailActivityTest extends AppTest {

    @Test
    public void changesTheEmailOnceTheConfirmationMatchesAndSendsANewLink() throws Exception {
        signedInUserAtMainScreen("old.address@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner may not be there right after setup, so the wait checks both that it exists
        // and that it is visible.
        waitFor(() -> main.findViewById(R.id.email_verification) != null
                && main.findViewById(R.id.email_verification).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.email_verification_change).performClick();
        // The change screen is built from the intent the banner tap started, as the app would open
        // it.
        ChangeEmailActivity change = Robolectric.buildActivity(ChangeEmailActivity.class, nextActivity(main)).setup().get();
        EditText current = change.findViewById(R.id.current_email_input);
        waitFor(() -> current.getText().toString().equals("old.address@example.com"));

        EditText newEmail = change.findViewById(R.id.new_email_input);
        EditText confirm = change.findViewById(R.id.new_email_confirm_input);
        View proceed = change.findViewById(R.id.button_continue);
        newEmail.setText("New.Address@example.com");
        // The confirmation drops one letter. The field shows the mismatch error and Continue stays
        // disabled as soon as the text changes, with no tap needed.
        confirm.setText("New.Adress@example.com");
        assertEquals(change.getString(R.string.new_email_confirm_error),
                ((GravityTextInputLayout) change.findViewById(R.id.new_email_confirm)).getError().toString());
        assertFalse(proceed.isEnabled());
        screenshot(change, "target/shots/j9-mismatch.png");

        confirm.setText("New.Address@example.com");
        assertTrue(proceed.isEnabled());
        proceed.performClick();

        waitFor(() -> change.getString(R.string.email_update_success_msg).equals(dialogMessage()));
        screenshot(ShadowDialog.getLatestDialog(), "target/shots/j9-success.png");
        // The address was typed in mixed case, but the user service holds it in lower case.
        assertEquals("new.address@example.com", com.galtavik.paction.core.services.UserService.getInstance().getUser().getEmail());
        assertNotNull(servers.verificationLink("new.address@example.com"));
    }
}
