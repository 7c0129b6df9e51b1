// Stand-in for the AWS Cognito hosted sign-in SDK's AuthUserSession: the result of a hosted sign-in.
package com.amazonaws.mobileconnectors.cognitoauth;

public class AuthUserSession {

    AuthUserSession() {
    }
}
