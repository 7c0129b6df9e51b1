/*
 * Callbacks through which boarding list items report taps, input and tracker choices, and read the
 * user name.
 */
package com.galtavik.paction.boarding

interface BoardingItemsCallback {
    fun introButtonClicked()
    fun validateUserInput(userInput: UserInputModel)
    fun onConnectorInput(connectorCode: Int)
    fun getUserName(): String
}
