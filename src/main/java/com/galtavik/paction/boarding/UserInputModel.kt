/*
 * Immutable snapshot of the onboarding answers passed to the boarding callback.
 */
package com.galtavik.paction.boarding

data class UserInputModel(
    val firstName: String,
    val activityLevel: Int,
    val gender: String,
    val age: Int,
    val postalCode: String
)
