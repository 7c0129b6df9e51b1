// Stand-in for Google Fit's FitnessStatusCodes: the status codes the app checks.
package com.google.android.gms.fitness;

public final class FitnessStatusCodes {

    public static final int NEED_OAUTH_PERMISSIONS = 5000;

    private FitnessStatusCodes() {
    }
}
