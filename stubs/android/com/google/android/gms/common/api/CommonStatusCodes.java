// Stand-in for Google Play services' CommonStatusCodes: the status codes the app checks.
package com.google.android.gms.common.api;

public final class CommonStatusCodes {

    public static final int SIGN_IN_REQUIRED = 4;

    private CommonStatusCodes() {
    }
}
