/*
 * Signs the app's Google client out, building it with the default sign-in options plus email. The
 * returned task is not awaited, so its completion goes unobserved.
 */
package com.galtavik.paction.utils

import android.content.Context

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

object GoogleSignInUtils {

    fun signOutOfClient(context: Context) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build()
        val googleSignInClient = GoogleSignIn.getClient(context, gso)

        googleSignInClient.signOut()
    }
}
