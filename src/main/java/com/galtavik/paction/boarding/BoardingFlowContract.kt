/*
 * Splits boarding into a view that shows pages, dialogs and errors and a presenter that builds the
 * form choices, handles submission and connector codes, and records the chosen sync source.
 */
package com.galtavik.paction.boarding

import android.content.Context

interface BoardingFlowContract {

    interface View {
        fun navPage(page: Int)
        fun onFailure(e: Exception?)
        fun onFailure(msg: String?)
        fun connectGoogleFit()
        fun goToChrome(url: String)
        fun showSkipDialog()
        fun updateUserName(name: String)
    }

    interface Presenter {
        fun onSubmit(model: UserInputModel)
        fun onConnectorConnect(code: Int)
        fun getAgeData(start: Int, end: Int): List<String>
        fun getGenderData(context: Context): Array<String>
        fun updateUser(context: Context, source: String)
    }
}
