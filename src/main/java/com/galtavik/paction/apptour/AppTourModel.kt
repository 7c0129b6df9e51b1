/*
 * Holds one carousel page's title, description text and background drawable resource.
 */
package com.galtavik.paction.apptour

import androidx.annotation.DrawableRes

data class AppTourModel(
    val title: String,
    val desc: String,
    @DrawableRes val img: Int
)
