/*
 * Bundles a locale, a device type and a device token string, all non-null.
 */
package com.galtavik.paction.dataModel

class FCMTokenModel(
    val locale: String,
    val deviceType: String,
    val deviceToken: String


)
