// Stand-in for the AWS Cognito Identity Provider model's ExpiredCodeException: no code is pending or it has expired.
package com.amazonaws.services.cognitoidentityprovider.model;

public class ExpiredCodeException extends RuntimeException {

    public ExpiredCodeException(String message) {
        super(message);
    }
}
