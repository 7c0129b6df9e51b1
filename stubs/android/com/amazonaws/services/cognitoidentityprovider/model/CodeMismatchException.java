// Stand-in for the AWS Cognito Identity Provider model's CodeMismatchException: the code does not match the one sent.
package com.amazonaws.services.cognitoidentityprovider.model;

public class CodeMismatchException extends RuntimeException {

    public CodeMismatchException(String message) {
        super(message);
    }
}
