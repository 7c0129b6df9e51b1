/*
 * Immutable holder for one code string, with value equality.
 */
package com.galtavik.paction.profile.coderegister

data class CodeRegisterModel(
    val upngoCode: String
)
