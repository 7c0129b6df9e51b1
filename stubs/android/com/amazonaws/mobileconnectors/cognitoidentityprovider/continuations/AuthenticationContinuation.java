// Stand-in for the AWS Cognito user pools SDK's AuthenticationContinuation: resumes a sign-in with credentials.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public abstract class AuthenticationContinuation {

    private AuthenticationDetails authenticationDetails;

    public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
        this.authenticationDetails = authenticationDetails;
    }

    protected AuthenticationDetails getAuthenticationDetails() {
        return authenticationDetails;
    }

    /**
     * Resumes the sign-in with the details set above.
     */
    public abstract void continueTask();
}
