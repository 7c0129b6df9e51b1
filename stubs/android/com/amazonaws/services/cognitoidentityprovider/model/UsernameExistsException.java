// Stand-in for the AWS Cognito Identity Provider model's UsernameExistsException: the user name is already taken.
package com.amazonaws.services.cognitoidentityprovider.model;

public class UsernameExistsException extends RuntimeException {

    public UsernameExistsException(String message) {
        super(message);
    }
}
