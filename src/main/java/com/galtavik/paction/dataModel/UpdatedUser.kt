/*
 * Holds two non-null strings; as a plain class, instances compare by reference.
 */
package com.galtavik.paction.dataModel

class UpdatedUser (
    val firstName: String,
    val email: String)
