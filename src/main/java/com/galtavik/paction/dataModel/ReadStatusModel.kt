/*
 * Carries one boolean flag; as a plain class, equality is by reference.
 */
package com.galtavik.paction.dataModel

class ReadStatusModel(
    val readStatus: Boolean
)
