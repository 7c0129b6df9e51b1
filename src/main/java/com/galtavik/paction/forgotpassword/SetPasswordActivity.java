/*
 * Second step of the password reset: the user enters the emailed passcode and a new password. The
 * screen checks both fields locally, shows the spinner and passes the request to
 * SetPasswordPresenter. The activity implements the presenter's View callbacks, and each of them
 * hides that spinner. The resend button asks for a fresh passcode for the same username. After a
 * successful change the presenter signs the user in, and the screen then goes to boarding or to
 * the step it is given.
 */
package com.galtavik.paction.forgotpassword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException;
import com.galtavik.paction.R;
import com.galtavik.paction.Utils;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.splash.SplashActivity;
import com.galtavik.paction.utils.BaseActivity;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener, SetPasswordContract.View{

    private EditText passcode, password;
    private String mUsername;

    private SetPasswordPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        // Comes from the "username" extra that ForgotPasswordActivity sets; getStringExtra gives
        // null if the extra is absent, and the value is passed on unchanged.
        mUsername = getIntent().getStringExtra("username");
        initView();

        // The presenter keeps this activity as its View, so all results return through the
        // overridden callbacks below.
        mPresenter = new SetPasswordPresenter(this);
    }

    private void initView() {
        findViewById(R.id.change).setOnClickListener(this);
        findViewById(R.id.resend).setOnClickListener(this);
        passcode = findViewById(R.id.passcode);
        password = findViewById(R.id.password);
        TextView tvHeading1 = findViewById(R.id.tv_heading1);
        TextView tvHeading2 = findViewById(R.id.tv_heading2);
        Utils.changeFont(tvHeading1);
        Utils.changeFont(tvHeading2);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.change:
                // The passcode is only checked for being non-empty; whether it is correct or
                // expired is left to the server, which is handled in onChangeFailed.
                if (TextUtils.isEmpty(passcode.getText().toString())) {
                    showDialog(getString(R.string.reset_password_failed), getString(R.string.passcode_is_required));
                    return;
                }
                // The new password must pass Utils.isValidPassword before any request is sent.
                if (!Utils.isValidPassword(password.getText().toString())) {
                    showDialog(getString(R.string.reset_password_failed), getString(R.string.password_rule));
                    return;
                }
                showSpinner();
                mPresenter.changePassword(mUsername, passcode.getText().toString(), password.getText().toString());
                break;
            case R.id.resend:
                // Resend does not check mUsername, and any failure comes back through
                // onChangeFailed.
                showSpinner();
                mPresenter.resendPasscode(mUsername);
                break;
        }

    }

    @Override
    public void onChangeFailed(Exception e) {

        disappearSpinner();

        // A wrong code and an expired code share one message, so the user is told to check the
        // code either way.
        if (e instanceof CodeMismatchException || e instanceof ExpiredCodeException) {
            showDialog("", getString(R.string.code_error));
        } else {
            // Other errors are shown as the raw exception text.
            showDialog("", e.toString());
        }
    }

    @Override
    public void onSendPasscodeSuccess() {
        // Only hides the spinner; a resent passcode gives no other confirmation.
        disappearSpinner();
    }

    @Override
    public void onSuccessFulLogin() {
        disappearSpinner();
        Toast.makeText(this, R.string.password_changed_successfully, Toast.LENGTH_SHORT).show();
        goToBoarding();
    }


    @Override
    public void onLoginFailed(Exception e) {
        disappearSpinner();
        showDialog("Login failed", CognitoService.formatException(e));
    }

    @Override
    public void onLoginFailed(String message) {
        disappearSpinner();
        showDialog("Login failed", message);
    }

    @Override
    public void onNeedBoarding(SplashActivity.NEXT next) {
        disappearSpinner();
        Toast.makeText(this, R.string.password_changed_successfully, Toast.LENGTH_SHORT).show();
        goToNext(next);
    }

}
