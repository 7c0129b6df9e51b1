/*
 * Holds a user's profile fields and turns the stored activity level into goal minutes as a string,
 * adding 50 for each pair of levels from 1 to 16.
 */
package com.galtavik.paction.profile

class ProfileViewModel(
    var firstName: String = "",
    var lastName: String = "",
    var zip: String = "",
    var activity_level : Int = 0,
    var member_since : String = "",
    var gender : String = "",
    var email : String = "",
    var age : String = "") {

    fun getGoalMins() : String{
        return when (activity_level) {
            0-> "0"
            1,2-> "50"
            3,4-> "100"
            5,6-> "150"
            7,8-> "200"
            9,10-> "250"
            11,12-> "300"
            13,14-> "350"
            15,16-> "400"
            else -> {"0"}
        }
    }

    /**
     * Same table for a passed level, e.g. 7 gives "200"; 0, negatives and 17 or above give "0".
     */
    fun getGoalMins(level: Int) : String{
        return when (level) {

            1,2-> "50"
            3,4-> "100"
            5,6-> "150"
            7,8-> "200"
            9,10-> "250"
            11,12-> "300"
            13,14-> "350"
            15,16-> "400"
            else -> {"0"}
        }
    }
}
