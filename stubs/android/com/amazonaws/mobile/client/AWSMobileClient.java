// Stand-in for the AWS Mobile Client: reports whether the local sign-in service holds a signed-in user.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.LocalUserStore;

public final class AWSMobileClient {

    private static AWSMobileClient instance;

    private AWSMobileClient() {
    }

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    /**
     * Reports SIGNED_IN when any app client remembers a signed-in user, SIGNED_OUT otherwise. The
     * callback runs before this method returns.
     */
    public void initialize(Context context, Callback<UserStateDetails> callback) {
        UserState state = LocalUserStore.hasSignedInUser(context) ? UserState.SIGNED_IN : UserState.SIGNED_OUT;
        callback.onResult(new UserStateDetails(state));
    }
}
