// Stand-in for Google Sign-In's GoogleSignInAccount: the device's Google account and the scopes it granted.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    private final Set<String> grantedScopes;

    GoogleSignInAccount(String email, Set<String> grantedScopes) {
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    String getEmail() {
        return email;
    }

    Set<String> getGrantedScopeUris() {
        return grantedScopes;
    }
}
