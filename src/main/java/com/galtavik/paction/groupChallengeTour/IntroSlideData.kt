/*
 * Holds the drawable resource shown on one carousel slide.
 */
package com.galtavik.paction.groupChallengeTour

import androidx.annotation.DrawableRes

data class IntroSlideData (
    @DrawableRes val icon: Int,
)
