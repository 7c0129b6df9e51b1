// Stand-in for the AWS Cognito Identity Provider model's UserNotFoundException: the user name is unknown to the pool.
package com.amazonaws.services.cognitoidentityprovider.model;

public class UserNotFoundException extends RuntimeException {

    public UserNotFoundException(String message) {
        super(message);
    }
}
