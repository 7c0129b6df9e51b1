// Stand-in for the AWS Cognito user pools SDK's CognitoUserPool: a local sign-in service (LocalUserStore).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;

import java.util.Map;

/**
 * The pool's app client (clientId) remembers its own signed-in user. Secret and region play no
 * part locally.
 */
public class CognitoUserPool {

    private final Context context;
    private final String clientId;

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, Regions region) {
        this.context = context;
        this.clientId = clientId;
    }

    Context getContext() {
        return context;
    }

    String getClientId() {
        return clientId;
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    /**
     * The user signed in through this client, or a user whose id is null when there is none.
     */
    public CognitoUser getCurrentUser() {
        return new CognitoUser(this, LocalUserStore.getCurrentUser(context, clientId));
    }

    /**
     * Creates the account and reports it confirmed, so it can sign in at once. Callbacks run on
     * the main thread.
     */
    public void signUpInBackground(final String userId, final String password, final CognitoUserAttributes userAttributes,
                                   Map<String, String> clientMetadata, final SignUpHandler callback) {
        post(() -> {
            if (LocalUserStore.exists(context, userId)) {
                callback.onFailure(new UsernameExistsException("User already exists"));
                return;
            }
            LocalUserStore.create(context, userId, password, userAttributes.getAttributes());
            callback.onSuccess(getUser(userId), new SignUpResult(true));
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
