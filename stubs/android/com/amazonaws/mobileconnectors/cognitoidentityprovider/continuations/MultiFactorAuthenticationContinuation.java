// Stand-in for the AWS Cognito user pools SDK's MultiFactorAuthenticationContinuation: no second factor here.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class MultiFactorAuthenticationContinuation {
}
