// Stand-in for the AWS Cognito user pools SDK's CognitoIdToken: the ID token JWT of a session.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoIdToken {

    private final String jwtToken;

    public CognitoIdToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getJWTToken() {
        return jwtToken;
    }

    @Override
    public String toString() {
        return jwtToken;
    }
}
