// Stand-in for the AWS Cognito user pools SDK's CognitoUser: sign-in, details, sign-out and password reset.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoRefreshToken;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Every callback runs on the main thread.
 */
public class CognitoUser {

    private static final String TAG = "CognitoStandIn";
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final long RESET_CODE_LIFETIME_MILLIS = 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The user signed in through this pool's client gets a fresh session at once. Any other user
     * is asked for credentials through getAuthenticationDetails, and the sign-in goes on when the
     * continuation's continueTask is called.
     */
    public void getSessionInBackground(final AuthenticationHandler callback) {
        CognitoUserPool.post(() -> {
            Context context = pool.getContext();
            if (userId != null && userId.equals(LocalUserStore.getCurrentUser(context, pool.getClientId()))
                    && LocalUserStore.exists(context, userId)) {
                // Both success paths pass a null device, while the SDK can pass the newly
                // remembered device when the pool tracks devices.
                callback.onSuccess(newSession(userId), null);
                return;
            }
            callback.getAuthenticationDetails(new AuthenticationContinuation() {
                @Override
                public void continueTask() {
                    AuthenticationDetails details = getAuthenticationDetails();
                    CognitoUserPool.post(() -> authenticate(details, callback));
                }
            }, userId);
        });
    }

    /**
     * Compares a stored SHA-256 hash of the password on the device, unlike the SDK, which runs the
     * SRP exchange with the Cognito service.
     */
    private void authenticate(AuthenticationDetails details, AuthenticationHandler callback) {
        Context context = pool.getContext();
        String name = details.getUserId();
        if (!LocalUserStore.exists(context, name)) {
            callback.onFailure(new UserNotFoundException("User does not exist."));
        } else if (!LocalUserStore.checkPassword(context, name, details.getPassword())) {
            // This is a plain Exception, unlike Cognito, which reports a wrong password as
            // NotAuthorizedException.
            callback.onFailure(new Exception("Incorrect username or password."));
        } else {
            LocalUserStore.setCurrentUser(context, pool.getClientId(), name);
            callback.onSuccess(newSession(name), null);
        }
    }

    public void getDetailsInBackground(final GetDetailsHandler callback) {
        CognitoUserPool.post(() -> {
            Context context = pool.getContext();
            // Only checks that the account exists, so details are read without a signed-in
            // session, while the SDK needs a valid session first.
            if (!LocalUserStore.exists(context, userId)) {
                callback.onFailure(new UserNotFoundException("User does not exist."));
                return;
            }
            callback.onSuccess(new CognitoUserDetails(
                    new CognitoUserAttributes(LocalUserStore.getAttributes(context, userId))));
        });
    }

    /**
     * Forgets this user as the pool client's signed-in user.
     */
    public void signOut() {
        Context context = pool.getContext();
        if (userId != null && userId.equals(LocalUserStore.getCurrentUser(context, pool.getClientId()))) {
            LocalUserStore.setCurrentUser(context, pool.getClientId(), null);
        }
    }

    /**
     * Issues a 6-digit reset code, valid for an hour and replacing any earlier one. There is no
     * mail here: the code is written to the log under the tag "CognitoStandIn".
     */
    public void forgotPasswordInBackground(final ForgotPasswordHandler callback) {
        CognitoUserPool.post(() -> {
            Context context = pool.getContext();
            if (!LocalUserStore.exists(context, userId)) {
                callback.onFailure(new UserNotFoundException("Username/client id combination not found."));
                return;
            }
            String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            LocalUserStore.putResetCode(context, userId, code, System.currentTimeMillis());
            Log.i(TAG, "Password reset code for " + userId + ": " + code);
            callback.getResetCode(new ForgotPasswordContinuation());
        });
    }

    public void confirmPasswordInBackground(final String verificationCode, final String newPassword,
                                            final ForgotPasswordHandler callback) {
        CognitoUserPool.post(() -> {
            Context context = pool.getContext();
            if (!LocalUserStore.exists(context, userId)) {
                callback.onFailure(new UserNotFoundException("Username/client id combination not found."));
                return;
            }
            String code = LocalUserStore.getResetCode(context, userId);
            long age = System.currentTimeMillis() - LocalUserStore.getResetCodeTime(context, userId);
            if (code == null || age > RESET_CODE_LIFETIME_MILLIS) {
                callback.onFailure(new ExpiredCodeException("Invalid code provided, please request a code again."));
            } else if (!code.equals(verificationCode)) {
                callback.onFailure(new CodeMismatchException("Invalid verification code provided, please try again."));
            } else {
                LocalUserStore.setPassword(context, userId, newPassword);
                callback.onSuccess();
            }
        });
    }

    /**
     * The ID token is an unsigned JWT ("alg": "none") carrying sub, email, given_name,
     * family_name, iat and exp.
     */
    private CognitoUserSession newSession(String name) {
        Context context = pool.getContext();
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject().put("sub", LocalUserStore.getSub(context, name));
            Map<String, String> attributes = LocalUserStore.getAttributes(context, name);
            for (String claim : new String[]{"email", "given_name", "family_name"}) {
                if (attributes.containsKey(claim)) {
                    claims.put(claim, attributes.get(claim));
                }
            }
            claims.put("iat", now).put("exp", now + TOKEN_LIFETIME_SECONDS);
            String jwt = base64Url(header) + "." + base64Url(claims) + ".";
            // Cognito ID tokens are RS256-signed, but this one has an empty signature part, and
            // the refresh token is only a random UUID.
            return new CognitoUserSession(new CognitoIdToken(jwt), new CognitoRefreshToken(UUID.randomUUID().toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
