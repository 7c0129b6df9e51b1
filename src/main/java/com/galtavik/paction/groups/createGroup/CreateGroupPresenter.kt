package com.galtavik.paction.groups.createGroup

/**
 * Plain relay with no logic of its own. The repo gets this presenter, so save results flow back to
 * the view through navigateToInvitePage or onFailedCreationOfGroup.
 */
class CreateGroupPresenter(private val createGroupView: com.galtavik.paction.groups.createGroup.CreateGroupContract.View): com.galtavik.paction.groups.createGroup.CreateGroupContract.Presenter {
    private val groupRepo: com.galtavik.paction.groups.createGroup.CreateGroupContract.Repo =
        com.galtavik.paction.groups.createGroup.CreateGroupRepo(this)

    override fun onSaveGroup(groupObject: com.galtavik.paction.groups.createGroup.CreateGroupModel){
        groupRepo.saveGroup(groupObject)
    }

    override fun navigateToInvitePage(createdGroup: com.galtavik.paction.dataModel.GroupModel) {
        createGroupView.navigateToInvitePage(createdGroup)
    }
    override fun onFailedCreationOfGroup(message: String?) {
        createGroupView.onFailedCreationOfGroup(message)
    }

}
