/*
 * Carries a new team's name and the creating user's id.
 */
package com.galtavik.paction.groups.createGroup

class CreateGroupModel(val name: String, val app_user_id: Int) {
}
