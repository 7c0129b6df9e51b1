// Stand-in for Google Sign-In's GoogleSignIn: grants requested scopes at once and remembers the grant.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Scope;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Unlike Google Sign-In, which opens a consent screen and lets the user decide, requestPermissions
 * here records the scopes in private shared preferences at once and then posts RESULT_OK to
 * onActivityResult on the main thread; getLastSignedInAccount and hasPermissions read back that
 * record.
 */
public final class GoogleSignIn {

    private static final String PREFERENCES = "google_signin_standin";
    private static final String EMAIL = "email";
    private static final String SCOPES = "scopes";
    private static final String DEVICE_ACCOUNT = "google.user@example.com";

    private GoogleSignIn() {
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null until some scopes have been granted.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = preferences(context);
        String email = preferences.getString(EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, new HashSet<>(preferences.getStringSet(SCOPES, new HashSet<>())));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.getGrantedScopeUris().contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The options are ignored.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /**
     * Grants the scopes and then delivers RESULT_OK for requestCode to the activity's
     * onActivityResult, as the consent screen would on return.
     */
    public static void requestPermissions(final Activity activity, final int requestCode, GoogleSignInAccount account, Scope... scopes) {
        grant(activity, account, scopes);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, null);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Grants the scopes and then delivers RESULT_OK for requestCode to the fragment's
     * onActivityResult.
     */
    public static void requestPermissions(final Fragment fragment, final int requestCode, GoogleSignInAccount account, Scope... scopes) {
        grant(fragment.requireContext(), account, scopes);
        new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(requestCode, Activity.RESULT_OK, null));
    }

    private static void grant(Context context, GoogleSignInAccount account, Scope... scopes) {
        SharedPreferences preferences = preferences(context);
        Set<String> granted = new HashSet<>(preferences.getStringSet(SCOPES, new HashSet<>()));
        for (Scope scope : scopes) {
            granted.add(scope.getScopeUri());
        }
        preferences.edit()
                .putString(EMAIL, account != null ? account.getEmail() : DEVICE_ACCOUNT)
                .putStringSet(SCOPES, granted)
                .apply();
    }
}
