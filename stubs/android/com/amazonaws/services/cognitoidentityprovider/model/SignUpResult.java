// Stand-in for the AWS Cognito Identity Provider model's SignUpResult: whether a new account is confirmed.
package com.amazonaws.services.cognitoidentityprovider.model;

public class SignUpResult {

    private final Boolean userConfirmed;

    public SignUpResult(Boolean userConfirmed) {
        this.userConfirmed = userConfirmed;
    }

    public Boolean getUserConfirmed() {
        return userConfirmed;
    }
}
