/*
 * Keeps the app's challenge data in companion-object fields shared by every instance, fills them
 * from asynchronous Retrofit calls, and picks the current challenge out of a group's challenge
 * list. getChallengesData loads one fixed challenge into challenges. getAllChallengesData loads
 * the full list, derives the active co-operative challenge and gbmChallenge from it, and notifies
 * the header and dashboard. The group helpers read these fields, so their results depend on the
 * loads having finished first.
 */
package com.galtavik.paction.groups

import com.galtavik.paction.MainActivity
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.dashboard.DashBoardFragment
import com.galtavik.paction.dashboard.vh.HeaderVH
import com.galtavik.paction.dataModel.ChallengeObjects
import com.galtavik.paction.dataModel.Challenges
import com.galtavik.paction.dataModel.GroupChallenges
import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChallengeService {
    /**
     * State lives here so that any new ChallengeService() sees the same values; each field stays
     * null until its load succeeds.
     */
    companion object {
        var challenges: Challenges? = null
        var allChallenges: List<Challenges>? = null
        var gbmChallenge: Challenges? = null
        var activeCoOperativeChallenge: Challenges? = null
        /**
         * Fixed id used both to request the single challenge and to find gbmChallenge in the full
         * list.
         */
        val challengeId: String = "b605209e-e635-11ea-a32a-0242ac110002"

        /**
         * Builds a GroupModel from the group's fields, using the group challenge whose
         * challenge_id equals the loaded challenge's id. If none matches, the challenge slot is
         * null; while challenges is still null, only an entry with a null challenge_id can match.
         * group_challenges must be non-null, or this throws.
         */
        fun getGBMChallengeFromGroupObject(groupObjectWithChallengeArray: GroupModelWithChallengeArray): GroupModel {
            MainActivity.challenge = ChallengeService().getChallenge()
            var currentGroupChallenge:GroupChallenges? = null
            // Keeps the last group challenge matching the loaded challenge
            groupObjectWithChallengeArray.group_challenges!!.forEach {
                if (it.challenge_id == challenges?.id) {
                    currentGroupChallenge = it
                    return@forEach
                }
            }
            return  GroupModel(groupObjectWithChallengeArray.id, groupObjectWithChallengeArray.name, currentGroupChallenge,groupObjectWithChallengeArray.group_members, groupObjectWithChallengeArray.group_invites,groupObjectWithChallengeArray.max_group_size)
        }

        /**
         * Picks the group challenge that ends soonest among those whose end time is still in the
         * future. Entries without an end time are skipped, and if none remain the returned
         * GroupModel carries a null challenge.
         */
        fun getCurrentActiveChallengeFromGroupObject(groupObjectWithChallengeArray: GroupModelWithChallengeArray): GroupModel {
            var currentGroupChallenge:GroupChallenges? = null
            val filteredChallenges = mutableListOf<GroupChallenges>()
            groupObjectWithChallengeArray.group_challenges!!.forEach {
                val currentDate = Date()
                val endAt = it.challenge__end_at
                // Drops any offset after "+" so that the formatter, pinned to UTC, reads the
                // remaining wall time as UTC.
                val dateString = endAt?.split("+")?.get(0)
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                var challengeEndAt: Date? = null
                if (endAt != null) {
                    challengeEndAt = formatter.parse(dateString!!)
                }
                if (challengeEndAt != null) {
                    if (challengeEndAt > currentDate) {
                        filteredChallenges.add(it)
                    }
                }
            }
            if (groupObjectWithChallengeArray.group_challenges != null && groupObjectWithChallengeArray.group_challenges!!.size > 0 && filteredChallenges.size > 0) {
                // Compares the raw end_at strings, which follows time order only while every
                // string has the same format and offset.
                val sortedChallenges = filteredChallenges.sortedBy {it.challenge__end_at}
                currentGroupChallenge = sortedChallenges[0]
            }
            return  GroupModel(groupObjectWithChallengeArray.id, groupObjectWithChallengeArray.name, currentGroupChallenge,groupObjectWithChallengeArray.group_members, groupObjectWithChallengeArray.group_invites,groupObjectWithChallengeArray.max_group_size)
        }
    }
    fun getChallenge(): Challenges? {
        return challenges
    }
    fun getAllAnytimeChallenge(): List<Challenges>? {
        return allChallenges
    }
    fun getActiveCoOperativeChallenge(): Challenges? {
        return activeCoOperativeChallenge
    }
    fun setAllChallenges(challenges: Challenges?) {
        Companion.challenges = challenges
    }

    fun setAllAnytimeChallenges(challenges: List<Challenges>?) {
        allChallenges = challenges
    }

    /**
     * Requests the fixed challenge for the given locale. A usable body is stored and the header is
     * notified; otherwise the header gets the response message and the app-wide failure flag is
     * raised. A transport failure in onFailure reports the error but leaves that flag unchanged.
     */
    fun getChallengesData(locale: String, headerVH: HeaderVH) {
        val challengeAPI = RetrofitUtil.getInstanceForGroups().create( PActionAPI::class.java)
        challengeAPI.getChallenge(challengeId, locale)?.enqueue(object : Callback<Challenges> {
            override fun onResponse(
                call: Call<Challenges>,
                response: Response<Challenges>?
            ) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    setAllChallenges(response.body())
                    headerVH.onChallengeDetailLoaded()
                } else {
                    headerVH.onFailedFetchChallenges(response?.message())
                    MainActivity.isChallengeFetchingFailed = true
                }
            }
            override fun onFailure(call: Call<Challenges>, t: Throwable?) {
                headerVH.onFailedFetchChallenges(t?.message)
            }
        })
    }

    fun getAllChallengesData(
        locale: String,
        headerVH: HeaderVH?,
        dashBoardFragment: DashBoardFragment?
    ) {
        val challengeAPI = RetrofitUtil.getInstanceForGroups().create( PActionAPI::class.java)
        challengeAPI.getAllChallenge(locale)?.enqueue(object : Callback<ChallengeObjects> {
            override fun onResponse(
                call: Call<ChallengeObjects>,
                response: Response<ChallengeObjects>?
            ) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    setAllAnytimeChallenges(response.body()!!.objects)
                    // Must run after the list is stored, since it scans allChallenges; the
                    // listeners called next can then read activeCoOperativeChallenge.
                    findActiveCoOperativeChallenge()
                    headerVH?.onAnytimeChallengesLoaded()
                    dashBoardFragment?.onAnytimeChallengesLoaded()
                    // Assigned only after both listeners have run, so during their callbacks
                    // gbmChallenge still holds its previous value.
                    gbmChallenge = allChallenges?.firstOrNull { it.id == challengeId }

                } else {
                    headerVH?.onFailedFetchChallenges(response?.message())
                    MainActivity.isChallengeFetchingFailed = true
                }
            }
            override fun onFailure(call: Call<ChallengeObjects>, t: Throwable?) {
                headerVH?.onFailedFetchChallenges(t?.message)
            }
        })
    }

    /**
     * Takes the first challenge in list order whose cadence is not "anytime" and whose end is
     * later than now. The result is null if there is no such entry or the list is not loaded.
     * Anytime entries are rejected before end_at is read, but any other entry with a null end_at
     * throws.
     */
    fun findActiveCoOperativeChallenge() {
        val currentDate = Date()
        val activeChallenge = allChallenges?.firstOrNull {
            it.challenge_cadence != "anytime" && currentDate < dateFromString(it.end_at!!)
        }

        activeCoOperativeChallenge = activeChallenge // Assign the found activeChallenge

    }

    /**
     * For input shaped like "yyyy-MM-ddTHH:mm:ss+hh:mm", only the part before "+" is parsed and
     * read as UTC, so the offset is ignored. A string that does not fit the pattern makes parse
     * throw ParseException.
     */
    fun dateFromString(date: String): Date {
        val stringWithoutTimeZone = date.split("+")
        val dateString = stringWithoutTimeZone[0]
        val timeZone = "UTC"
        val format = "yyyy-MM-dd'T'HH:mm:ss"
        val formatter = SimpleDateFormat(format)
        formatter.timeZone = TimeZone.getTimeZone(timeZone)
        return formatter.parse(dateString)
    }
}
