// Stand-in for the AWS Cognito user pools SDK's ChallengeContinuation: the local service sets no challenges.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class ChallengeContinuation {
}
