/*
 * Relays between the create-team view and its repo, passing saves down and the success or failure
 * outcome back up unchanged.
 */
package com.galtavik.paction.groups.createGroup

class CreateGroupPresenter(private val createGroupView: CreateGroupContract.View): CreateGroupContract.Presenter {
    /**
     * The repo is handed this presenter, giving it a route to report results back.
     */
    private val groupRepo: CreateGroupContract.Repo =
        CreateGroupRepo(this)

    override fun onSaveGroup(groupObject: CreateGroupModel){
        groupRepo.saveGroup(groupObject)
    }

    override fun navigateToInvitePage(createdGroup: com.galtavik.paction.dataModel.GroupModel) {
        createGroupView.navigateToInvitePage(createdGroup)
    }
    override fun onFailedCreationOfGroup(message: String?) {
        createGroupView.onFailedCreationOfGroup(message)
    }

}
