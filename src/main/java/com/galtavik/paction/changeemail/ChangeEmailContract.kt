/*
 * Pairs the change-email view, which shows a spinner, the user and result dialogs, with a
 * presenter that is subscribed, told to proceed, then unsubscribed.
 */
package com.galtavik.paction.changeemail

import com.galtavik.paction.core.entities.User

interface ChangeEmailContract {
    interface View {
        fun showSpinner()
        fun hideSpinner()
        fun loadUser(user: User)
        fun showSuccessDialog()
        fun showErrorDialog()
    }

    interface Presenter {
        fun subscribe(view: View)
        fun unsubscribe()
        fun proceed(newEmail: String?)
    }
}
