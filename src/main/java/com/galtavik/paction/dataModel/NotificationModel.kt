/*
 * Plain holder for three nullable strings, with generated equals, hashCode and copy.
 */
package com.galtavik.paction.dataModel

data class NotificationModel(
    val title: String?,
    val subtitle: String?,
    val icon: String?
)
