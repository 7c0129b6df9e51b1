// Stand-in for Google Play services' ProviderInstaller: the JVM's security providers are current already.
package com.google.android.gms.security;

import android.content.Context;

public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context) {
    }
}
