/*
 * Receives a tapped challenge, its adapter position and the row view.
 */
package com.galtavik.paction.createanytimechallenge

import android.view.View

import com.galtavik.paction.dataModel.Challenges

interface OnChallengeNameClickListener {
    fun onItemClick(item: Challenges, position: Int, view: View  )
}
