/*
 * Callbacks the email verification banner uses to hand change, resend and dismiss actions to its
 * owner.
 */
package com.galtavik.paction.customview.emailverification

interface EmailVerificationViewPresenter {
    fun onChangeEmail()
    fun onResendEmail()
    fun onDismissVerification()
}
