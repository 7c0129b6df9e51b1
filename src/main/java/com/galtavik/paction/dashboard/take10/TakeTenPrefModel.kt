/*
 * Mutable preference record; every field defaults to an empty string or false.
 */
package com.galtavik.paction.dashboard.take10

class TakeTenPrefModel(var email: String = "", var lastTimeShown: String = "", var waitPeriod: String = "", var remindToday: Boolean = false)
