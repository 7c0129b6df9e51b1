// Stand-in for the AWS Cognito hosted sign-in SDK's Auth: the hosted page signs in a local provider account and redirects to the app.
package com.amazonaws.mobileconnectors.cognitoauth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobileconnectors.cognitoauth.handlers.AuthHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.LocalUserStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The signed-in user is remembered under the app client id, the same record the user pool built
 * with that client id reads, so its getCurrentUser restores the session. Callbacks run on the
 * main thread.
 */
public class Auth {

    private final Context context;
    private final String appClientId;
    private final String signInRedirect;
    private final AuthHandler authHandler;
    private final Map<String, String> pendingCodes = new HashMap<>();

    private Auth(Builder builder) {
        this.context = builder.context;
        this.appClientId = builder.appClientId;
        this.signInRedirect = builder.signInRedirect;
        this.authHandler = builder.authHandler;
    }

    /**
     * Opens the hosted page. With no browser here, the page signs in the provider's one account
     * (Facebook when the client id names it, else Google; "facebook.user@example.com" or
     * "google.user@example.com"), created on first use, and returns to the app as the page would:
     * it opens the sign-in redirect URI with a one-time code, for the activity that filters it to
     * pass to getTokens.
     */
    public void getSession() {
        String provider = appClientId.toUpperCase(Locale.ROOT).contains("FACEBOOK") ? "Facebook" : "Google";
        String email = provider.toLowerCase(Locale.ROOT) + ".user@example.com";
        String userName = provider + "_" + email;
        if (!LocalUserStore.exists(context, userName)) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("email", email);
            attributes.put("given_name", provider);
            attributes.put("family_name", "User");
            LocalUserStore.create(context, userName, null, attributes);
        }
        String code = UUID.randomUUID().toString();
        pendingCodes.put(code, userName);
        Uri redirect = Uri.parse(signInRedirect).buildUpon().appendQueryParameter("code", code).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, redirect)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Exchanges the redirect's code: on success the account becomes the client's signed-in user.
     * A URI without a pending code fails.
     */
    public void getTokens(Uri uri) {
        final String code = uri.getQueryParameter("code");
        new Handler(Looper.getMainLooper()).post(() -> {
            String userName = code == null ? null : pendingCodes.remove(code);
            if (userName == null) {
                authHandler.onFailure(new Exception("invalid_grant"));
                return;
            }
            LocalUserStore.setCurrentUser(context, appClientId, userName);
            authHandler.onSuccess(new AuthUserSession());
        });
    }

    public void signOut() {
        LocalUserStore.setCurrentUser(context, appClientId, null);
        new Handler(Looper.getMainLooper()).post(authHandler::onSignout);
    }

    /**
     * The client secret, web domain, scopes and sign-out redirect play no part locally.
     */
    public static class Builder {

        private Context context;
        private String appClientId;
        private String signInRedirect;
        private AuthHandler authHandler;

        public Builder setAppClientId(String appClientId) {
            this.appClientId = appClientId;
            return this;
        }

        public Builder setAppClientSecret(String appClientSecret) {
            return this;
        }

        public Builder setAppCognitoWebDomain(String appCognitoWebDomain) {
            return this;
        }

        public Builder setApplicationContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAuthHandler(AuthHandler authHandler) {
            this.authHandler = authHandler;
            return this;
        }

        public Builder setScopes(Set<String> scopes) {
            return this;
        }

        public Builder setSignInRedirect(String signInRedirect) {
            this.signInRedirect = signInRedirect;
            return this;
        }

        public Builder setSignOutRedirect(String signOutRedirect) {
            return this;
        }

        public Auth build() {
            return new Auth(this);
        }
    }
}
