/*
 * Pairs view callbacks with presenter actions for submitting or deleting a code; success reports a
 * registration string together with the code.
 */
package com.galtavik.paction.profile.coderegister

interface CodeRegisterContract {

    interface View {

        fun resetPage()

        fun onGivenTeamCode()

        fun onCodeSubmissionSuccess(registration: String, code: String)

        fun onCodeSubmissionFailed()

    }

    interface Presenter {

        fun onSubmitCode(code: String)

        fun onDeleteCode()

    }

}
