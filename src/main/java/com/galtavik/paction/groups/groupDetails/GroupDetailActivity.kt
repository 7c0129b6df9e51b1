/*
 * Renders one group's challenge page from a parcelled GroupModel: header, current-milestone
 * progress ring, members and leaderboard, invite spots, milestone grid and bonus-badge grid, plus
 * a confirmed leave-group flow. onViewCreated runs a fixed pipeline: completion and end flags are
 * computed first, and the view builders read them to choose between the running layout and the
 * completed-or-ended layout. Several results are written to static fields on MainActivity so other
 * screens can reuse them. Leaving a team goes from a confirmation dialog to a customer lookup, to
 * GroupDetailContract.Presenter.onLeaveGroup, and back through onSuccessLeaveGroup or
 * onFailureOfLeavingGroup.
 */
package com.galtavik.paction.groups.groupDetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.BaseFragment
import com.galtavik.paction.GetStarted
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.SafeClickListener
import com.galtavik.paction.Utils
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.core.entities.PactionCoreCustomer
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.customview.ringview.ColorfulRingProgressView
import com.galtavik.paction.dataModel.Achievements
import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.dataModel.LeaderBoard
import com.galtavik.paction.dataModel.Members
import com.galtavik.paction.groups.ChallengeService
import com.galtavik.paction.groups.joinGroup.RulesAndRegulations
import com.galtavik.paction.search.SearchFragment
import com.squareup.picasso.Picasso
import org.joda.time.DateTime

/**
 * Fragment that implements the group-detail view contract; its presenter reports leave-group
 * results through the overridden callbacks near the end of the class.
 */
class GroupDetailActivity : BaseFragment(), GroupDetailContract.View {

    /**
     * Set in onViewCreated from the "groupObject" argument. Its challenge, milestones and
     * achievements are modified in place by the attach methods, so later steps see the merged copy
     * and progress data.
     */
    private lateinit var groupObject: GroupModel
    private var members: List<Members> = listOf()
    private lateinit var groupDetailPresenter: GroupDetailContract.Presenter
    /**
     * Filled by assignBonusAndMilestoneList and sorted by sequence number. They are read when the
     * milestone and bonus-badge grids are built, so they must be assigned before those grids are
     * created.
     */
    var milestoneList: List<Achievements> = listOf()
    var bonusBadgesList: List<Achievements> = listOf()
    /**
     * Compared with each achievement's milestone_type. Any type other than milestoneType counts
     * toward the bonus-trek maximum in attachMilestoneDetailsToGroupObject.
     */
    private val milestoneType: String = "milestone"
    private val bonusBadgeType: String = "bonus_badge"
    /**
     * Flags computed in onViewCreated before any view is built; they select the text, visibility
     * and layout branches in every init method.
     */
    var isMilestonesAccomplished: Boolean = false
    var isGroupInLastMilestone: Boolean = false
    var isGroupInLastBonusTrek: Boolean = false
    var isChallengeCompleted: Boolean = false
    var isBonusBadgeAccomplished: Boolean = false
    /**
     * Achievement whose sequence number is one above the current milestone's, set in
     * attachMilestoneDetailsToGroupObject; null when the current milestone is the highest one.
     */
    var upComingMilestone: Achievements? = null
    var currentMilestone: Achievements? = null

    var userId = 0

    companion object {

        /**
         * Tag string taken from this class's fully qualified name.
         */
        val GROUP_DETAIL_ACTIVITY: String = GroupDetailActivity::class.java.name

        /**
         * Returns the fragment with an empty argument bundle. The caller must still put a
         * GroupModel under "groupObject", because onViewCreated asserts it is non-null.
         */
        fun newInstance(): GroupDetailActivity {
            val fragment = GroupDetailActivity()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.activity_group_detail, container, false)
        }

    /**
     * Steps run in a fixed order. The flags must be set before initView because its builders
     * branch on them. initView fills milestoneList and bonusBadgesList, so it must run before the
     * two grids are built. The spinner is hidden on both the early-return path and the normal
     * path.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the argument is absent, because every later step reads groupObject.
        groupObject = arguments?.getParcelable<GroupModel>("groupObject")!!
        groupDetailPresenter = GroupDetailPresenter(this)
        initListeners()
        // Both checks run even when achievements are missing. isChallengeCompleted is the one that
        // shows the error dialog in that case, before the early return below.
        isMilestoneAccomplished()
        isChallengeCompleted()
        // Without the challenge's achievements there is no page to draw under the error dialog.
        if (groupObject.group_challenges?.achievements == null) {
            disappearSpinner()
            return
        }
        // Writes MainActivity.isChallengeEnded, which initView, initBonusBadge and
        // initSyncIndicator read. It must run before them.
        isChallengeEnded()
        initView()
        initMilestoneRecyclerView()
        initBonusBadge()
        disappearSpinner()
    }

    /**
     * Sets the global ended and not-started flags from the challenge's launch and end times. When
     * group_challenges is null, the flags keep whatever values they held before.
     */
    private fun isChallengeEnded(){
        if(groupObject.group_challenges != null){
            val challengeObject = groupObject.group_challenges
            val currentTime = DateTime.now()
            // Each timestamp is read whole with its offset, so the challenge starts and ends at
            // those instants, whatever the device's zone. Both timestamps must be non-null or this
            // throws.
            val startTime = (challengeObject!!.challenge__launch_at!!)
            val endTime = (challengeObject!!.challenge__end_at!!)
            val challengeStartTime = DateTime.parse(startTime)
            val challengeEndTime = DateTime.parse(endTime)
            // compareTo is greater than zero only when now is strictly after the end, so at the
            // exact end instant the challenge still counts as running.
            MainActivity.isChallengeEnded = (currentTime.compareTo(challengeEndTime) > 0)
            // True only while now is strictly before the launch time.
            MainActivity.isChallengeNotStarted = (currentTime.compareTo(challengeStartTime) < 0)
        }
    }

    /**
     * Uses requireView, so it can only run once the view exists, as it does from onViewCreated.
     * Every arrow pair toggles through the same open/close helpers by passing a string.
     */
    private fun initListeners(){

        (requireView().findViewById<TextView>(R.id.tv_leave_group)).setOnClickListener {
            onLeaveGroup()
        }

        (requireView().findViewById<TextView>(R.id.btn_rules_and_regulations)).setOnClickListener {
            onClickOfRulesAndRegulations()
        }

        (requireView().findViewById<TextView>(R.id.btn_FAQ)).setOnClickListener {
            onClickOfFAQ()
        }

        (requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_down)).setOnClickListener {
            openOrCloseBonusBadges("open")
        }

        (requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_up)).setOnClickListener {
            openOrCloseBonusBadges("close")
        }

        (requireView().findViewById<ImageButton>(R.id.milestone_arrow_down)).setOnClickListener {
            openOrCloseMilestones("open")
        }

        (requireView().findViewById<ImageButton>(R.id.milestone_arrow_up)).setOnClickListener {
            openOrCloseMilestones("close")
        }

        (requireView().findViewById<ImageView>(R.id.challenge_logo_closed_or_completed)).setOnClickListener {
            onClickOfLogo()
        }

        (requireView().findViewById<TextView>(R.id.tv_discover_more)).setOnClickListener {
            onSearchSubmit()
        }
    }

    /**
     * Hands the current milestone's search text, which may be null, to a new SearchFragment. Any
     * SearchFragment already registered under the same tag is removed first, then the search tab
     * is selected and the toolbar hidden before the navigator swaps fragments in.
     */
    private fun onSearchSubmit() {
        var searchText = groupObject.group_challenges?.current_milestone?.copy?.search_text
        val searchFragment = SearchFragment(searchText)
        val fm = fragmentManager
        var ft = fm?.beginTransaction()
        // The removal is committed in its own transaction before the replace below, so no earlier
        // instance stays under that tag.
        fm?.findFragmentByTag(SearchFragment::class.java.simpleName)?.apply {
            ft?.remove(this)?.commit()
        }

        (MainActivity.mBottomNavigatorView).selectedItemId = R.id.navigation_search
        (activity as MainActivity).updateToolbarVisibility(false)
        (activity as MainActivity).setToolbarTitle("")
        (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
            searchFragment,
            SearchFragment::class.java.simpleName
        )
    }

    /**
     * Opens the GetStarted page in its challenge-ended mode. An existing GetStarted fragment with
     * the same tag is removed first, as in onSearchSubmit.
     */
    private fun onClickOfLogo(){
        val fm = fragmentManager
        var ft = fm?.beginTransaction()
        fm?.findFragmentByTag(GetStarted.GET_STARTED_PAGE)?.apply {
            ft?.remove(this)?.commit()
        }

        val bundle = Bundle()
        // These two flags tell GetStarted that it was not opened from MainActivity and that it
        // should show the ended screen.
        bundle.putBoolean("IS_FROM_MAIN_ACTIVITY", false)
        bundle.putBoolean("SHOW_CHALLENGE_ENDED_SCREEN", true)
        val fragmentReplacing = GetStarted.newInstance()
        fragmentReplacing.arguments = bundle
        (activity as MainActivity).mNavigator.replace(fragmentReplacing, GetStarted.GET_STARTED_PAGE)
    }

    /**
     * Milestones count as accomplished once total move minutes reach the challenge target. For
     * example, 500 minutes against a target of 500 gives true. The result goes both to this
     * fragment and to MainActivity. If either value is null, both flags are left unchanged.
     */
    private fun isMilestoneAccomplished(){
        if(groupObject.group_challenges?.move_minutes != null && groupObject.group_challenges?.challenge__target_value != null){
            isMilestonesAccomplished = groupObject.group_challenges?.move_minutes!! >= groupObject.group_challenges?.challenge__target_value!!
            MainActivity.isMilestoneAchievedGlobal = groupObject.group_challenges?.move_minutes!! >= groupObject.group_challenges?.challenge__target_value!!
        }
    }

    /**
     * Completion compares total move minutes with milestone_ends_at of the last achievement in
     * server order; the list is not sorted here. For example, last ends_at 1200 and 1250 minutes
     * gives true. An empty list leaves the flag false. Missing achievements show the fetch-failure
     * dialog instead.
     */
    private fun isChallengeCompleted(){
        if( groupObject.group_challenges != null && groupObject.group_challenges?.achievements != null ) {
            val achievements = groupObject.group_challenges!!.achievements!!
            val size = achievements.size
            if (size > 0) {
                // Move minutes and the last milestone's end value are both asserted non-null once
                // at least one achievement exists.
                val moveMinutes: Int = groupObject.group_challenges!!.move_minutes!!
                val threshold: Int = achievements[size - 1].milestone!!.milestone_ends_at!!
                isChallengeCompleted = moveMinutes >= threshold
            }
        }else{
            // This dialog is the only signal the user gets on this path; onViewCreated then stops
            // building the page.
            Utils.showErrorDialog(
                this.activity,
                getString(R.string.Failed),
                getString(R.string.failed_challenge_fetching)
            )
        }

    }
    /**
     * Three-column grid. The adapter receives milestoneList as it stands now, so the list must
     * already have been filled by initView.
     */
    private fun initMilestoneRecyclerView(){
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView_milestone_list)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        // The adapter is given this fragment, which exposes onClickOfMilestone for opening a
        // milestone dialog.
        val mAdapter = GroupMilestoneAdapter(context!!, this, milestoneList, milestoneList.size)
        recyclerView.adapter = mAdapter
    }

    /**
     * The bonus-badge arrow toggles different content depending on state. Once milestones are
     * accomplished it shows or hides the bonus-badge grid; before that it shows or hides the panel
     * explaining that all milestones must be finished. Any operation other than "open" closes. The
     * up and down arrows always swap visibility.
     */
    private fun openOrCloseBonusBadges(operation: String){
        if(isMilestonesAccomplished) {
            when (operation) {
                "open" -> {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_bonus_badges_list).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_up).visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_down).visibility = View.GONE
                }
                else -> {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_bonus_badges_list).visibility =
                        View.GONE
                    requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_up).visibility = View.GONE
                    requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_down).visibility = View.VISIBLE

                }
            }
        }else{
            // Milestones not yet accomplished: the arrow reveals the finish-all-milestones info
            // panel instead of a badge grid.
            when (operation) {
                "open" -> {
                    requireView().findViewById<ConstraintLayout>(R.id.CL_finish_all_milestone_info).visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_up).visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_down).visibility = View.GONE
                }
                else -> {
                    requireView().findViewById<ConstraintLayout>(R.id.CL_finish_all_milestone_info).visibility = View.GONE
                    requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_up).visibility = View.GONE
                    requireView().findViewById<ImageButton>(R.id.bonus_badge_arrow_down).visibility = View.VISIBLE

                }
            }
        }

    }

    /**
     * Same toggle pattern for the milestone grid. Any value other than "open" collapses it.
     */
    private fun openOrCloseMilestones(operation: String){
        when (operation) {
            "open" -> {
                requireView().findViewById<RecyclerView>(R.id.recyclerView_milestone_list).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.milestone_arrow_up).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.milestone_arrow_down).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<RecyclerView>(R.id.recyclerView_milestone_list).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.milestone_arrow_up).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.milestone_arrow_down).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Order matters here. Milestone copy, progress and the last-milestone flags must be merged
     * first, because the list split, the current-milestone view and the about view read them.
     * Leaderboard data must be attached before the member list is built.
     */
    private fun initView(){
        attachMilestoneDetailsToGroupObject()
        assignBonusAndMilestoneList()
        attachLeaderBoardDataToMembers()
        // Uses the sorted members list produced by attachLeaderBoardDataToMembers just above.
        initMembersRecyclerView()
        initMapAndTopHeadingView()
        initCurrentMilestoneView()
        initAboutCurrentMilestoneView()
        initSpotsRemainingView()
        initLeaveGroupView()
        initSyncIndicator()
    }

    /**
     * Shows the pending-sync marker only while the challenge is still running and incomplete. It
     * never hides the marker, so the layout's default visibility applies otherwise.
     */
    private fun initSyncIndicator(){
        if(groupObject.group_challenges?.sync_pending == true && MainActivity.isChallengeEnded == false && isChallengeCompleted == false){
            requireView().findViewById<View>(R.id.challenge_update_sync).visibility = View.VISIBLE

        }
    }

    /**
     * Once the challenge has ended, leaving the team is no longer offered. Otherwise the button
     * keeps its layout visibility.
     */
    private fun initLeaveGroupView(){
        if(MainActivity.isChallengeEnded){
            requireView().findViewById<TextView>(R.id.tv_leave_group).visibility = View.GONE
        }
    }

    /**
     * Chooses between two header layouts. The completed-or-ended header shows the landmark image
     * and name with the group name. The running header shows banner and landmark images. Each
     * image is loaded only when its URL is non-empty. The logo drawable depends on
     * BadgesUtil.isFrench. tv_landmark_name is set after either branch.
     */
    private fun initMapAndTopHeadingView(){
        if(isChallengeCompleted || MainActivity.isChallengeEnded){
            requireView().findViewById<View>(R.id.challenge_map_with_heading).visibility = View.GONE
            requireView().findViewById<View>(R.id.challenge_map_with_heading_completed_or_closed).visibility = View.VISIBLE
            (groupObject.group_challenges!!.current_milestone?.images?.landmark_image.takeIf { !it.isNullOrEmpty() }?.let {
                Picasso.get().load(
                    it
                ).into(requireView().findViewById<ImageView>(R.id.img_landmark_closed_or_completed))
            })
            (requireView().findViewById<TextView>(R.id.tv_landmark_name_closed_or_completed)).text =
                groupObject.group_challenges!!.current_milestone?.copy?.landmark_name

            (requireView().findViewById<TextView>(R.id.map_group_name_closed_or_completed)).text =
                groupObject.name

            // Completion is checked before ending, so a challenge that is both completed and ended
            // shows the fixed map drawable rather than the banner image.
            if (isChallengeCompleted) {
                (requireView().findViewById<ImageView>(R.id.img_map_closed_or_completed)).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_group_map
                    )
                )
            }else if(MainActivity.isChallengeEnded){
                // Ended but not completed: the milestone's banner image replaces the map, if a URL
                // is present.
                groupObject.group_challenges!!.current_milestone?.images?.banner_image.takeIf { !it.isNullOrEmpty() }
                    ?.let {
                        Picasso.get().load(
                            it
                        ).into(requireView().findViewById<ImageView>(R.id.img_map_closed_or_completed))

                    }
            }

            // The same language check picks the logo for the running header below.
            if(BadgesUtil.isFrench()){
                (requireView().findViewById<ImageView>(R.id.challenge_logo_closed_or_completed)).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_great_fall_challenge_fr
                    )
                )
            }else {
                (requireView().findViewById<ImageView>(R.id.challenge_logo_closed_or_completed)).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_great_trail_frame
                    )
                )
            }
        }else {
            requireView().findViewById<View>(R.id.challenge_map_with_heading_completed_or_closed).visibility = View.GONE
            requireView().findViewById<View>(R.id.challenge_map_with_heading).visibility = View.VISIBLE
            groupObject.group_challenges!!.current_milestone?.images?.banner_image.takeIf { !it.isNullOrEmpty() }
                ?.let {
                    Picasso.get().load(
                        it
                    ).into(requireView().findViewById<ImageView>(R.id.img_map))
                }
            groupObject.group_challenges!!.current_milestone?.images?.landmark_image.takeIf { !it.isNullOrEmpty() }
                ?.let {
                    Picasso.get().load(
                        it
                    ).into(requireView().findViewById<ImageView>(R.id.img_landmark))
                }
            if(BadgesUtil.isFrench()){
                (requireView().findViewById<ImageView>(R.id.challenge_logo)).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_great_fall_challenge_fr
                    )
                )
            }else {
                (requireView().findViewById<ImageView>(R.id.challenge_logo)).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.ic_great_trail_frame
                    )
                )
            }
        }
        (requireView().findViewById<TextView>(R.id.tv_landmark_name)).text = groupObject.group_challenges!!.current_milestone?.copy?.title
    }

    /**
     * Hidden once the challenge is completed or ended. Otherwise the team counts as full when
     * challenge__max_group_size is at most the member count. A full team gets an orange panel with
     * its share buttons hidden. An open team gets three share targets and a remaining-spots count;
     * for example, max 6 with 4 members shows 2.
     */
    private fun initSpotsRemainingView(){
        if(isChallengeCompleted || MainActivity.isChallengeEnded){
            requireView().findViewById<View>(R.id.info_about_spot_remaining).visibility = View.GONE
        }else{
            val inviteCode = getString(R.string.add_friends, groupObject.name)
            // Reads the first invite's code and wraps it in bold tags. It is appended to the
            // formatted add_friends string and rendered through Html.fromHtml below.
            val bold = ("<b> " + (groupObject.group_invites?.get(0)?.invite_code) + "</b>")
            // The not-null assertion on max group size means a challenge without that value throws
            // here.
            if (groupObject.group_challenges?.challenge__max_group_size!! <= groupObject.group_members.size) {
                (requireView().findViewById<TextView>(R.id.tv_message_to_invite_or_alert_if_team_is_full)).text =
                    getString(
                        R.string.messageWhenNoGroupSpots,
                        groupObject.group_invites?.get(0)?.invite_code
                    )
                (requireView().findViewById<TextView>(R.id.tv_spots_remaining)).text = getString(R.string.teamFull)
                (requireView().findViewById<RelativeLayout>(R.id.RL_member_spot_remaining_top)).setBackgroundResource(R.drawable.round_corners_with_orange_background)
                (requireView().findViewById<LinearLayout>(R.id.LL_outer_spots_remaining_fragment)).setBackgroundResource(
                    R.drawable.round_orange_corners
                )
                (requireView().findViewById<ImageButton>(R.id.btn_share_group_details)).visibility = View.GONE
                (requireView().findViewById<ImageButton>(R.id.btn_plus)).visibility = View.GONE
            }else{
                (requireView().findViewById<ImageButton>(R.id.btn_share_group_details)).setOnClickListener(object : SafeClickListener() {
                    override fun performClick(v: View) {
                        shareInviteCode()
                    }
                })

                (requireView().findViewById<ImageButton>(R.id.btn_plus)).setOnClickListener(object : SafeClickListener() {
                    override fun performClick(v: View) {
                        shareInviteCode()
                    }
                })

                (requireView().findViewById<LinearLayout>(R.id.LL_outer_spots_remaining_fragment)).setOnClickListener(object : SafeClickListener() {
                    override fun performClick(v: View) {
                        shareInviteCode()
                    }
                })

                (requireView().findViewById<TextView>(R.id.tv_spots_remaining)).text =
                    getString(
                        R.string.groupMemberSpotsRemaining, groupObject.group_challenges?.challenge__max_group_size?.minus(
                            groupObject.group_members.size)
                    )

                // group_challenges was already dereferenced above, so this check only guards the
                // HTML message line.
                if (groupObject.group_challenges != null)
                    (requireView().findViewById<TextView>(R.id.tv_message_to_invite_or_alert_if_team_is_full)).text =
                        Html.fromHtml(inviteCode + bold)
            }
        }
    }

    /**
     * Splits achievements into the milestone grid and the bonus-badge grid. Milestone-type
     * achievements always go to milestones. The rest go to bonus badges when they are bonus badges
     * with status "completed", or when their status is "active" whatever their type. Anything else
     * is dropped.
     */
    private fun assignBonusAndMilestoneList(){
        val milestones: MutableList<Achievements> = mutableListOf()
        val bonusBadges: MutableList<Achievements> = mutableListOf()

        groupObject.group_challenges?.achievements!!.forEach { achievements: Achievements ->
            if(achievements.milestone?.milestone_type == milestoneType){
                milestones.add(achievements)
            }else if(((achievements.milestone?.milestone_type == bonusBadgeType) && (achievements.status == "completed")) || achievements.status == "active"){
                bonusBadges.add(achievements)
            }
        }

        // compareBy puts null sequence numbers before all others, so achievements without a
        // milestone sort first.
        milestoneList = milestones.sortedWith(compareBy { it.milestone?.sequence_number })
        bonusBadgesList = bonusBadges.sortedWith(compareBy { it.milestone?.sequence_number })
    }

    /**
     * Hidden when the challenge is completed or ended. Otherwise the member list is built with the
     * signed-in customer's uid as a string, the challenge's max group size and the free spots. For
     * example, max 6 and 5 members gives 1 spot.
     */
    private fun initMembersRecyclerView(){
        if (isChallengeCompleted || MainActivity.isChallengeEnded) {
            requireView().findViewById<ConstraintLayout>(R.id.const_lay_member_details).visibility = View.GONE
        }else{
            (requireView().findViewById<TextView>(R.id.my_team_name)).text =
                getString(R.string.myTeam, groupObject.name)

            val userServiceInstance = UserService.getInstance()
            val userPactionCoreDetails = userServiceInstance?.pactionCoreCustomer
            // This local shadows the userId field. The adapter receives only this string.
            var userId = userPactionCoreDetails?._uid.toString()
            val spotsRemaining =
                (groupObject.group_challenges!!.challenge__max_group_size!! -
                        groupObject.group_members.size)
            val memberRecycler = requireView().findViewById<RecyclerView>(R.id.member_list_recycler_view)
            val context = memberRecycler!!.context
            memberRecycler.layoutManager = LinearLayoutManager(context)
            memberRecycler.adapter = MemberListAdapter(members, userId, groupObject.group_challenges?.challenge__max_group_size!!, spotsRemaining)
        }
    }

    /**
     * Builds the bonus-badge section and the status label. If milestones are accomplished and the
     * challenge is running, milestones are collapsed and the bonus grid is shown with a bonus-trek
     * label. If it has ended, a finished label in the error colour is shown; if completed, a
     * completed label. The ended check comes before the completed check, the reverse of
     * initMapAndTopHeadingView's image choice.
     */
    private fun initBonusBadge(){
        if(isMilestonesAccomplished){
            // Milestones are collapsed only while the challenge is still running, so completed or
            // ended pages keep them expanded.
            if (isChallengeCompleted == false && MainActivity.isChallengeEnded == false) {
                openOrCloseMilestones("close")
            }

            // Ended and completed both hide the bonus-trek label and reuse one status TextView,
            // differing only in text and colour.
            if(MainActivity.isChallengeEnded){
                (requireView().findViewById<TextView>(R.id.tv_bonus_trek)).visibility = (View.GONE)
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).visibility = (View.VISIBLE)
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).setText(getString(R.string.challengeFinished))
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).setTextColor(ContextCompat.getColor(context!!,R.color.groupErrorMessage))
            }else if (isChallengeCompleted) {
                (requireView().findViewById<TextView>(R.id.tv_bonus_trek)).visibility = (View.GONE)
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).visibility = (View.VISIBLE)
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).setText(getString(R.string.challengeCompleted))
            }else{
                (requireView().findViewById<TextView>(R.id.tv_bonus_trek)).visibility = (View.VISIBLE)
                (requireView().findViewById<ImageView>(R.id.img_map)).apply {
                    // Raw pixel margin on the running-state map, used only when milestones are
                    // accomplished and the challenge is still running.
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = 100
                    layoutParams = params
                }
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).visibility = (View.GONE)
            }
            (requireView().findViewById<TextView>(R.id.tv_milestones_mission_accomplished)).visibility =
                (View.VISIBLE)
            (requireView().findViewById<RecyclerView>(R.id.recyclerView_bonus_badges_list)).visibility = (View.VISIBLE)
            (requireView().findViewById<RecyclerView>(R.id.recyclerView_bonus_badges_list)).layoutManager =
                GridLayoutManager(context, 3)
            (requireView().findViewById<RecyclerView>(R.id.recyclerView_bonus_badges_list)).adapter =
                GroupBonusBadgeAdapter(
                    context!!,
                    this,
                    bonusBadgesList,
                    isGroupInLastBonusTrek
                )
            (requireView().findViewById<ConstraintLayout>(R.id.CL_finish_all_milestone_info)).visibility =
                (View.GONE)
        }else {
            (requireView().findViewById<TextView>(R.id.tv_milestones_mission_accomplished)).visibility =
                (View.GONE)
            (requireView().findViewById<RecyclerView>(R.id.recyclerView_bonus_badges_list)).visibility = (View.GONE)
            (requireView().findViewById<ConstraintLayout>(R.id.CL_finish_all_milestone_info)).visibility =
                (View.VISIBLE)

            // Milestones not accomplished. An ended challenge hides the whole bonus section and
            // removes the milestone list's top margin. A completed one keeps the section but also
            // pulls the milestone list up.
            if(MainActivity.isChallengeEnded){
                (requireView().findViewById<TextView>(R.id.tv_bonus_trek)).visibility = (View.GONE)
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).visibility = (View.VISIBLE)
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).setText(getString(R.string.challengeFinished))
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).setTextColor(ContextCompat.getColor(context!!,R.color.groupErrorMessage))

                (requireView().findViewById<View>(R.id.bonus_badge_list)).visibility = View.GONE
                (requireView().findViewById<View>(R.id.milestone_list)).apply {
                    // The layout params are reassigned so the view picks up the changed margin.
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = 0
                    layoutParams = params
                }
            }else if (isChallengeCompleted) {
                (requireView().findViewById<TextView>(R.id.tv_bonus_trek)).visibility = (View.GONE)
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).visibility = (View.VISIBLE)
                (requireView().findViewById<TextView>(R.id.challenge_closed_or_completed)).setText(getString(R.string.challengeCompleted))
                (requireView().findViewById<View>(R.id.milestone_list)).apply {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = 0
                    layoutParams = params
                }
            }
        }
    }

    /**
     * Not called within this class. GroupBonusBadgeAdapter is built with this fragment, and this
     * opens the detail dialog for the tapped badge. Nothing is shown while the fragment is
     * detached from a FragmentManager.
     */
    fun onClickOfBonusBadge(  bonusBadge: Achievements){
        val fm = fragmentManager
        val groupMilestoneDetailsDialogFragment = GroupMilestoneDetailsDialogFragment(bonusBadge)
        if (fm != null) {
            groupMilestoneDetailsDialogFragment.show(fm, "fragment_group_bonus_badge")
        }        // group milestone details
    }

    /**
     * Hidden when completed or ended. Otherwise it shows the current milestone's about text, an
     * up-next line naming upComingMilestone, and the discover-more link.
     */
    private fun initAboutCurrentMilestoneView(){
        if (isChallengeCompleted || MainActivity.isChallengeEnded) {
            requireView().findViewById<View>(R.id.about_current_milestone).visibility = View.GONE
        }else{
            val currentMilestone = groupObject.group_challenges?.current_milestone
            (requireView().findViewById<TextView>(R.id.tv_about_milestone_heading)).text =
                currentMilestone?.copy?.about_title

            (requireView().findViewById<TextView>(R.id.tv_about_milestone_description)).text =
                currentMilestone?.copy?.about_body

            // isChallengeCompleted is always false in this branch, so only the last-bonus-trek
            // flag can hide the up-next line here.
            if (isChallengeCompleted || isGroupInLastBonusTrek) {
                (requireView().findViewById<TextView>(R.id.tv_up_next_about_milestone)).visibility = View.GONE
            } else {
                (requireView().findViewById<TextView>(R.id.tv_up_next_about_milestone)).text =
                    getString(
                        R.string.up_next_about_milestone,
                        upComingMilestone?.milestone?.copy?.title
                    )
            }

            // The link is hidden only when the search text is empty or whitespace. A null search
            // text leaves it visible, though onSearchSubmit then passes null to SearchFragment.
            if (groupObject.group_challenges?.current_milestone?.copy?.search_text?.isBlank() == true) {
                (requireView().findViewById<TextView>(R.id.tv_discover_more)).visibility = View.GONE
            }
        }
    }

    /**
     * Draws the progress ring for the current milestone, and only when milestone_ends_at is
     * present. The target is the milestone's span rather than the challenge total, and progress is
     * the value copied from the matching achievement in attachMilestoneDetailsToGroupObject.
     */
    private fun initCurrentMilestoneView(){
        if (isChallengeCompleted || MainActivity.isChallengeEnded) {
            requireView().findViewById<View>(R.id.current_milestone_details).visibility = View.GONE
        } else {
            val currentMilestone = groupObject.group_challenges?.current_milestone
            if (currentMilestone?.milestone_ends_at != null) {
                // Example: begins 300 and ends 800 give a target of 500; progress 200 leaves 300
                // to go and fills the ring to 40 percent.
                val milestoneTarget =
                    currentMilestone.milestone_ends_at!! - currentMilestone.milestone_begins_at!!
                val progressValue: Int = currentMilestone.progress!!
                val remainingMinute = milestoneTarget - progressValue
                (requireView().findViewById<TextView>(R.id.tv_you_are_in)).text =
                    currentMilestone.copy?.currently_in_text + ":"
                (requireView().findViewById<TextView>(R.id.tv_total_move_min)).text = progressValue.toString()
                (requireView().findViewById<TextView>(R.id.tv_current_milestone)).text =
                    currentMilestone.copy?.title.toString()
                (requireView().findViewById<TextView>(R.id.tv_milestone_target)).text =
                    getString(R.string.milestoneTarget, milestoneTarget)
                (requireView().findViewById<TextView>(R.id.tv_move_minutes_to_go)).text =
                    getString(R.string.milestoneMinRemaining, remainingMinute)
                // Float division, so partial percentages survive. The ring receives a 0 to 100
                // value.
                val incompleteProgress = (progressValue.toFloat() / milestoneTarget) * 100
                (requireView().findViewById<ColorfulRingProgressView>(R.id.progressBar)).setPercent(incompleteProgress)

                (requireView().findViewById<TextView>(R.id.tv_milestone_remaining)).visibility = View.VISIBLE

                // Message priority: last milestone first, then last bonus trek but only after
                // milestones are accomplished. Otherwise it is hidden when milestones are
                // accomplished, or shows a count of remaining milestones. For example, 5
                // milestones with current sequence 1 gives 5 − 2 = 3.
                if (isGroupInLastMilestone) {
                    (requireView().findViewById<TextView>(R.id.tv_milestone_remaining)).text =
                        getString(R.string.keepItUpMessageMilestone)
                } else if (isGroupInLastBonusTrek && isMilestonesAccomplished) {
                    (requireView().findViewById<TextView>(R.id.tv_milestone_remaining)).text =
                        getString(R.string.keepItUpMessageBonusTrek)
                } else if (isMilestonesAccomplished) {
                    (requireView().findViewById<TextView>(R.id.tv_milestone_remaining)).visibility = View.GONE
                } else {
                    (requireView().findViewById<TextView>(R.id.tv_milestone_remaining)).text =
                        getString(
                            R.string.milestone_remaining, milestoneList.size
                                    - (currentMilestone.sequence_number!! + 1)
                        )
                }
            }
        }
    }

    /**
     * Builds the sorted members list for the member adapter. Each group member with a leaderboard
     * entry of the same customer_id gets that entry attached; this mutates the group member
     * objects themselves. Leaderboard-only customers may be appended as placeholders. The final
     * list is ordered by score, highest first, and members with no score go last.
     */
    private fun attachLeaderBoardDataToMembers(){
        val membersWithScoreInLeaderBoard: MutableList<String> = mutableListOf()
        members = groupObject.group_members
        // Nested scan of members against leaderboard entries, costing one comparison per pair.
        // Each matched customer id is recorded for the placeholder step below.
        groupObject.group_members.forEach { members: Members ->
            groupObject.group_challenges?.leaderboard?.forEach { leaderBoard: LeaderBoard ->
                if (members.customer_id == leaderBoard.customer_id) {
                    members.leaderboardData = leaderBoard
                    membersWithScoreInLeaderBoard.add(leaderBoard.customer_id!!)
                }
            }
        }
        // Leaderboard entries with no matching group member are added as placeholder Members with
        // empty ids, but only if their score is non-zero. A challenge with no leaderboard yet adds
        // none.
        if(membersWithScoreInLeaderBoard.size < (groupObject.group_challenges?.leaderboard?.size ?: 0)){
            val leaveMembers: MutableList<Members> = mutableListOf()
            groupObject.group_challenges?.leaderboard!!.forEach { leaderboard: LeaderBoard ->
                if((leaderboard.score != 0) && !(membersWithScoreInLeaderBoard.contains(leaderboard.customer_id))){
                    leaveMembers.add(Members("", "", "", "", leaderboard.customer_id, leaderboard.firstname, leaderboard.lastname, leaderboard, null, 0))
                }
            }
            members = members + leaveMembers
        }
        // sortedByDescending places null scores after every numeric score.
        members = members.sortedByDescending { it.leaderboardData?.score }
    }

    /**
     * Merges the shared challenge definition from ChallengeService into this group's data. It
     * copies copy and images onto the challenge, the current milestone and each matching
     * achievement, fills the current milestone's progress, finds the next achievement and sets the
     * last-milestone or last-bonus-trek flag. If the definition is null, nothing is merged and
     * both flags stay false.
     */
    private fun attachMilestoneDetailsToGroupObject(){
        val challengeObject = ChallengeService.challenges
        var maxMilestoneSequence = 0
        var maxBonusTrekSequence = 0
        // The current milestone is also published to MainActivity.currentMilestoneGlobal, and the
        // next achievement to upNextMilestoneGlobal.
        if(challengeObject != null){
            groupObject.group_challenges?.copy = challengeObject.copy
            groupObject.group_challenges?.images = challengeObject.images
            // The inner achievement loop runs once per definition milestone. The id match is per
            // pair, while the progress, up-next and maximum updates repeat with the same results
            // each time. If the definition has no milestones, both maxima stay 0, so a current
            // sequence of 0 counts as the last milestone.
            challengeObject.milestones!!.forEach { milestone ->
                if(milestone.id == groupObject.group_challenges?.current_milestone?.id){
                    groupObject.group_challenges?.current_milestone?.copy = milestone.copy
                    groupObject.group_challenges?.current_milestone?.images = milestone.images
                    MainActivity.currentMilestoneGlobal = milestone
                }
                // Asserts achievements non-null; onViewCreated has already returned when they were
                // missing.
                groupObject.group_challenges?.achievements!!.forEach { groupSingleAchievement: Achievements ->
                    if (milestone.id == groupSingleAchievement.milestone?.id) {
                        groupSingleAchievement.milestone?.copy = milestone.copy
                        groupSingleAchievement.milestone?.images = milestone.images
                    }
                    // Progress is matched by sequence number, not id, so the achievement at the
                    // current milestone's position supplies it.
                    if(groupSingleAchievement.milestone?.sequence_number == groupObject.group_challenges?.current_milestone?.sequence_number){
                        groupObject.group_challenges?.current_milestone?.progress = groupSingleAchievement.progress
                    }
                    // The up-next achievement is the one whose sequence is exactly one above the
                    // current one; for example, current 2 picks sequence 3.
                    if((groupSingleAchievement.milestone?.sequence_number?.minus(1)) == groupObject.group_challenges?.current_milestone?.sequence_number){
                        upComingMilestone = groupSingleAchievement
                        MainActivity.upNextMilestoneGlobal = groupSingleAchievement
                    }
                    // Tracks the highest sequence separately for milestones and for every other
                    // type.
                    if(groupSingleAchievement.milestone?.milestone_type == milestoneType){
                        if(groupSingleAchievement.milestone!!.sequence_number!! > maxMilestoneSequence){
                            maxMilestoneSequence = groupSingleAchievement.milestone!!.sequence_number!!
                        }
                    }else{
                        if(groupSingleAchievement.milestone?.sequence_number!! > maxBonusTrekSequence){
                            maxBonusTrekSequence = groupSingleAchievement.milestone?.sequence_number!!
                        }
                    }
                }
            }

            // The last-milestone test wins. For example, milestones 0 to 4 and bonus treks 5 to 7:
            // current 4 sets isGroupInLastMilestone, current 7 sets isGroupInLastBonusTrek, and
            // current 5 sets neither.
            if (groupObject.group_challenges?.current_milestone?.sequence_number != null && groupObject.group_challenges?.current_milestone?.sequence_number == maxMilestoneSequence) {
                isGroupInLastMilestone = true
            }else{
                if(groupObject.group_challenges?.current_milestone?.sequence_number != null && groupObject.group_challenges?.current_milestone?.sequence_number == maxBonusTrekSequence){
                    isGroupInLastBonusTrek = true
                }
            }
        }
    }

    /**
     * Counterpart of onClickOfBonusBadge for the milestone grid, whose adapter is built with this
     * fragment. It uses a different dialog tag.
     */
    fun onClickOfMilestone(milestone: Achievements) {
        val fm = fragmentManager
        val groupMilestoneDetailsDialogFragment = GroupMilestoneDetailsDialogFragment(milestone)
        if (fm != null) {
            groupMilestoneDetailsDialogFragment.show(fm, "fragment_group_milestone")
        }
    }

    /**
     * Confirmation dialog for leaving the team. Cancel simply dismisses it; the positive button
     * starts the customer lookup that ends in the presenter call.
     */
    private fun showDialogFun() {
        val builder = AlertDialog.Builder(context!!)

        builder.setTitle(R.string.areYouSure)//set title

        builder.setMessage(R.string.leaveGroupBody)

        builder.setNegativeButton(R.string.cancelLeave, null) // dismiss dialog

        // Leaving proceeds only from here, so the presenter is never called without this
        // confirmation.
        builder.setPositiveButton(R.string.leaveGroup) { dialog, which ->
            // leave group
            getPactionCoreCustomer()
        }

        // create and show the alert dialog
        val dialog = builder.create()
        dialog.show()

    }

    /**
     * Logs the analytics event, then shows the rules dialog if a FragmentManager is available.
     */
    private fun onClickOfRulesAndRegulations(){
        Utils.challengeRulesAndRegulationsAnalyticReport()
        val fm = fragmentManager
        val rulesAndRegulations = RulesAndRegulations()
        if (fm != null) {
            rulesAndRegulations.show(fm, "rules_and_regulations")
        }
    }

    /**
     * Opens the FAQ address stored in a string resource with an ACTION_VIEW intent.
     */
    private fun onClickOfFAQ(){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.challenge_FAQ))))
    }

    /**
     * Failure path of the customer lookup started in getPactionCoreCustomer. It only shows a
     * dialog, so the leave request is never sent.
     */
    fun onFailedFetchPactionCustomer(message: String?) {
        Utils.showErrorDialog(
            getActivity(),
            getString(R.string.failedFetchCustomer),
            message
        )
    }

    /**
     * Success path of the asynchronous lookup; it continues exactly as the cached case in
     * getPactionCoreCustomer does.
     */
    fun onPactionCoreCustomerLoaded(pactionCoreCustomer: PactionCoreCustomer) {
        confirmedLeaveGroup(pactionCoreCustomer)
    }

    /**
     * Uses the cached core customer when UserService already holds one. Otherwise it asks
     * UserService to fetch it by the signed-in user's id and passes this fragment as the receiver.
     * On that path the leave continues in onPactionCoreCustomerLoaded or stops in
     * onFailedFetchPactionCustomer.
     */
    fun getPactionCoreCustomer() {

        val userServiceInstance = UserService.getInstance()
        val userDetails = userServiceInstance.getUser()
        if(userServiceInstance.pactionCoreCustomer != null){
            val userPactionCoreDetails = userServiceInstance.pactionCoreCustomer
            confirmedLeaveGroup(userPactionCoreDetails)
        }else {
            userServiceInstance.getPactionCoreCustomer(
                userDetails.id,
                null,
                this,
                null,
                null,
                null,
                null
            );
        }
    }

    /**
     * Logs the leave event, then finds the group-member id whose customer_id equals the customer's
     * uid. If several match, the last one wins; if none match, an empty id is sent to the
     * presenter.
     */
    private fun confirmedLeaveGroup(pactionCoreCustomer: PactionCoreCustomer){
        Utils.leaveTeamAnalyticReport()
        var userMemberId = ""
        groupObject.group_members.forEach { members: Members ->
            if (pactionCoreCustomer._uid == members.customer_id) {
                userMemberId = members.id
            }
        }
        groupDetailPresenter.onLeaveGroup(userMemberId)
    }

    /**
     * Contract entry point for leaving. It only opens the confirmation dialog; the actual request
     * starts from the dialog's positive button.
     */
    override fun onLeaveGroup() {
        showDialogFun()
    }


    /**
     * Called after the presenter reports a successful leave. It clears the group state cached on
     * MainActivity so the next screen loads fresh data, then removes any GetStarted fragment and
     * this fragment in one committed transaction before navigating to a new GetStarted page.
     */
    override fun onSuccessLeaveGroup() {
        // remove data in global variable to load new data
        MainActivity.groupObjectGlobal = null
        MainActivity.upNextMilestoneGlobal = null
        MainActivity.currentMilestoneGlobal = null
        MainActivity.isBonusTreksAchieved = false
        MainActivity.isMilestoneAchievedGlobal = false
        isGroupInLastBonusTrek = false
        MainActivity.isGroupObjectLoaded = false
        val fm = fragmentManager
        var ft = fm?.beginTransaction()
        fm?.findFragmentByTag(GetStarted.GET_STARTED_PAGE)?.apply {
            ft?.remove(this)
        }

        // Both removals share this one commit.
        ft?.remove(this)?.commit()
        val fragmentReplacing = GetStarted()
        val bundle = Bundle()
        // Unlike onClickOfLogo, this marks the page as opened from MainActivity and does not
        // request the ended screen.
        bundle.putBoolean("IS_FROM_MAIN_ACTIVITY", true)
        fragmentReplacing.arguments = bundle
        (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
            fragmentReplacing,
            GetStarted.GET_STARTED_PAGE
        )
    }

    /**
     * Logs the first invite's code for analytics and opens a text share containing it in the
     * appShareText string.
     */
    private fun shareInviteCode() {
        Utils.shareCodeAnalyticReport(groupObject.group_invites?.get(0)?.invite_code)
        Utils.shareText(context, getString(R.string.appShareText, groupObject.group_invites?.get(0)?.invite_code))
    }

    /**
     * Presenter failure path; it shows the message in an error dialog and leaves the page
     * unchanged.
     */
    override fun onFailureOfLeavingGroup(message: String?) {
        Utils.showErrorDialog(
            getActivity(),
            getString(R.string.failedLeavingGroup),
            message
        )
    }
}
