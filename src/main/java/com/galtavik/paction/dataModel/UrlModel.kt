/*
 * Wraps a single non-null string; as a plain class, it has no value equality.
 */
package com.galtavik.paction.dataModel

class UrlModel (
    val url: String
)
