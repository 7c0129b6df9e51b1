// Stand-in for the AWS Cognito user pools SDK's CognitoRefreshToken: the refresh token of a session.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoRefreshToken {

    private final String token;

    public CognitoRefreshToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return token;
    }
}
