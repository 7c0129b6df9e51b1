/*
 * Keeps a single shared ProfileViewModel in the companion and fills it from onboarding answers
 * matched by question key; clearProfile swaps in a fresh model.
 */
package com.galtavik.paction.profile

import com.galtavik.paction.dataModel.BoardingQAModel

class ProfileUtils {

    companion object {
        var model = ProfileViewModel()

        const val ACTIVITY_LEVEL_KEY = "activityLevel"
        const val POSTAL_KEY = "postalCode"
        const val AGE_KEY = "age"
        const val GENDER_KEY = "gender"


        fun setBoardingQA(answers:List<BoardingQAModel>) {
            for (ans in answers) {
                if (ans.isAnswered) {
                    // Unknown keys are skipped, and a later answer for the same key overwrites an
                    // earlier one. A non-numeric activity level makes toInt throw
                    // NumberFormatException.
                    when (ans.questionKey) {
                        GENDER_KEY -> model.gender = ans.answerValue
                        ACTIVITY_LEVEL_KEY -> model.activity_level = ans.answerValue.toInt()
                        POSTAL_KEY -> model.zip = ans.answerValue
                        AGE_KEY -> model.age = ans.answerValue
                    }
                }
            }
        }

        @JvmStatic
        fun clearProfile() {
            model = ProfileViewModel()
        }
    }
}
