/*
 * Defines the three roles of the create-team flow. The View starts a save, the Presenter hands it
 * to the Repo, and the outcome returns through the Presenter to the View.
 */
package com.galtavik.paction.groups.createGroup

class CreateGroupContract {


    interface Repo{
        fun saveGroup(groupObject: CreateGroupModel)
    }

    interface Presenter{
        fun onSaveGroup(groupObject: CreateGroupModel)
        fun navigateToInvitePage(createdGroup: com.galtavik.paction.dataModel.GroupModel)
        fun onFailedCreationOfGroup(message: String?)
    }

    interface View{
        fun onSaveGroup()
        fun navigateToInvitePage(createdGroup: com.galtavik.paction.dataModel.GroupModel)
        fun onFailedCreationOfGroup(message : String?)
    }
}
