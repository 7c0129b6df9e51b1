/*
 * Pairs a question key with its answer value; isAnswered defaults to false.
 */
package com.galtavik.paction.dataModel

data class BoardingQAModel(
    var questionKey: String,
    var answerValue: String,
    var isAnswered: Boolean = false
)
