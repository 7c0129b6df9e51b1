// Stand-in for the AWS Cognito user pools SDK's CognitoUserSession: the tokens of a signed-in user.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoRefreshToken;

public class CognitoUserSession {

    private final CognitoIdToken idToken;
    private final CognitoRefreshToken refreshToken;

    CognitoUserSession(CognitoIdToken idToken, CognitoRefreshToken refreshToken) {
        this.idToken = idToken;
        this.refreshToken = refreshToken;
    }

    public CognitoIdToken getIdToken() {
        return idToken;
    }

    public CognitoRefreshToken getRefreshToken() {
        return refreshToken;
    }
}
