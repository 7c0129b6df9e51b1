package com.galtavik.paction.dataModel

/**
 * Gson leaves out null properties, so an update carries only the properties that were set.
 */
class UpdateUserModel(
    var syncSource: String? = null,
    var email: String? = null,
    var disabled: Boolean? = null)
