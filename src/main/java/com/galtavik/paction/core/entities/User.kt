/*
 * Holds a user's profile; only profileImage, upngoCode and businessName may be null.
 */
package com.galtavik.paction.core.entities

/**
 * syncSource is the one var, so it can change after construction.
 */
data class User(
    val id: Int,
    val email: String,
    val firstName: String,
    val lastName: String,
    var syncSource: String,
    val profileImage: String?,
    val memberSince: String,
    val accountConfirmed: Boolean,
    val disabled: Boolean,
    val upngoCode: String?,
    val businessName: String?,
)
