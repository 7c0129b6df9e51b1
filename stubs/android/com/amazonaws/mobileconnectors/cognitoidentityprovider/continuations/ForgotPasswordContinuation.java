// Stand-in for the AWS Cognito user pools SDK's ForgotPasswordContinuation: handed over once a code is sent.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class ForgotPasswordContinuation {
}
