/*
 * Holds one customer record as read-only values, with every field nullable so any of them may be
 * absent.
 */
package com.galtavik.paction.core.entities

/**
 * Age, timestamps and account_disabled are kept as strings, not as numbers, dates or booleans.
 */
data class PactionCoreCustomer(
    val _uid: String?,
    val clearbridge_appuser_id: Int?,
    val user_selected_level: Int?,
    val postal_code: String?,
    val gender: String?,
    val age: String?,
    val created_at: String?,
    val updated_at: String?,
    val firstname: String?,
    val lastname: String?,
    val upngo_code: String?,
    val api_version: String?,
    val app_version: String?,
    val user_agent: String?,
    val account_disabled: String?,
    val device_type: String?,
    val locale: String?,
    val email: String?,
)
