/*
 * One grid entry: a drawable resource id plus the mission title it displays.
 */
package com.galtavik.paction.dashboard.take10

class TakeTenModel(val iconId: Int, val title: String)
