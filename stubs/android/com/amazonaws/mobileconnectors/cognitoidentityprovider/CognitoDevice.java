// Stand-in for the AWS Cognito user pools SDK's CognitoDevice: the local service tracks no devices.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoDevice {
}
