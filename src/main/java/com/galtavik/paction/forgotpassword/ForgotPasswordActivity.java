/*
 * Lets a user ask for a password-reset passcode by email and then opens SetPasswordActivity to
 * finish the reset. A tap on send checks the email locally, shows the spinner and calls
 * CognitoService.forgotEmailPassword. Both outcomes of that call hide the spinner. Success
 * forwards the email and the incoming extras to the next screen. Failure shows a dialog, with its
 * own text when the account does not exist.
 */
package com.galtavik.paction.forgotpassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.galtavik.paction.R;
import com.galtavik.paction.Utils;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.utils.BaseActivity;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEmail;
    private String mStrEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        initView();
    }

    private void initView() {
        findViewById(R.id.send).setOnClickListener(this);
        mEmail = findViewById(R.id.email);

        TextView tvHeading1 = findViewById(R.id.tv_heading1);
        TextView tvHeading2 = findViewById(R.id.tv_heading2);
        Utils.changeFont(tvHeading1);
        Utils.changeFont(tvHeading2);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // Kept in a field because goToSetPassword reads it later from the async callback,
                // so it must be set before sendPasscode runs.
                mStrEmail = mEmail.getText().toString();
                // A bad email stops here with a dialog, before the spinner is shown and before any
                // network call.
                if(!Utils.isValidEmail(mStrEmail)) {
                    showDialog(getString(R.string.send_passcode_failed), getString(R.string.email_not_validated));
                    return;
                }

                // The spinner shown here is hidden in both branches of the callback in
                // sendPasscode.
                showSpinner();
                sendPasscode(mStrEmail);
                break;
        }


    }

    /**
     * The extras this activity was started with are copied after "username" is put, so an incoming
     * extra with that same key would replace the typed email.
     */
    private void goToSetPassword() {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        intent.putExtra("username", mStrEmail);
        if(this.getIntent().getExtras() != null) {
            intent.putExtras(this.getIntent().getExtras());
        }
        startActivity(intent);
    }

    public void sendPasscode(String email) {

        CognitoService.forgotEmailPassword(email, new CallbackResult<Void>() {
            @Override
            public void onSuccess(Void result) {
                disappearSpinner();
                goToSetPassword();
            }

            @Override
            public void onFailure(Exception exception) {
                disappearSpinner();
                // Only a missing user gets a specific message; every other error gets the generic
                // retry text.
                if (exception instanceof UserNotFoundException) {
                    showDialog(getString(R.string.user_not_found_error),
                            getString(R.string.user_not_found_error_body));
                } else {
                    // The empty title leaves the dialog showing only the body text.
                    showDialog("", getString(R.string.please_try_again));
                }
            }

        });
    }
}
