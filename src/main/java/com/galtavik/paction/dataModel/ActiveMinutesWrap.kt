/*
 * Mutable holder grouping active-minute models with the user and an optional promo; displayPromo
 * defaults to false and the rest to null.
 */
package com.galtavik.paction.dataModel

import com.galtavik.paction.core.entities.User

data class ActiveMinutesWrap(
        var models: List<ActiveMinutesModel>? = null,
        var user: User? = null,
        var displayPromo: Boolean? = false,
        var promo: NotificationModel? = null
)
