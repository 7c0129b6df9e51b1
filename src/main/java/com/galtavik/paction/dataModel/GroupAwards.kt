/*
 * Carries one award record and its display text between Android components by flattening it into a
 * Parcel and rebuilding it through CREATOR. writeToParcel and createFromParcel must walk the
 * sixteen fields in the same order. Fifteen of them are nullable strings, which need no extra
 * marker because writeString records null and readString returns it. The nullable progress count
 * is the only field that needs its own presence marker.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class GroupAwards (val status: String?,
                   val award_id: String?,
                   val award_type: String?,
                   val progress: Int?,
                   val award__name: String?,
                   val award__short_description: String?,
                   val award__long_description: String?,
                   val award__long_description_unearned: String?,
                   val award__terms_and_conditions: String?,
                   val award__redemption_details: String?,
                   val award__frequency_text: String?,
                   val award__device_notification_title: String?,
                   val award__device_notification_subtitle: String?,
                   val award__device_notification_icon: String?,
                   val award__device_popup_title: String?,
                   val award__device_popup_desc: String?) : Parcelable {



    /**
     * Returns 0 because the parcel holds only strings and ints and declares no file descriptors.
     */
    override fun describeContents(): Int {
       return 0
    }

    /**
     * The parcel is asserted non-null, so a null argument throws NullPointerException before
     * anything is written; flags is not used.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel!!.writeString(status)
        parcel.writeString(award_id)
        parcel.writeString(award_type)
        // progress is written as a 1 marker followed by the value, or a lone 0 when null, so 42
        // becomes 1,42 and null becomes 0; the reader checks the marker to know whether a second
        // int follows.
        if (progress != null) {
            parcel.writeInt(1)
            parcel.writeInt(progress)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(award__name)
        parcel.writeString(award__short_description)
        parcel.writeString(award__long_description)
        parcel.writeString(award__long_description_unearned)
        parcel.writeString(award__terms_and_conditions)
        parcel.writeString(award__redemption_details)
        parcel.writeString(award__frequency_text)
        parcel.writeString(award__device_notification_title)
        parcel.writeString(award__device_notification_subtitle)
        parcel.writeString(award__device_notification_icon)
        parcel.writeString(award__device_popup_title)
        parcel.writeString(award__device_popup_desc)
    }

    companion object CREATOR : Parcelable.Creator<GroupAwards> {
        /**
         * Fields are read by position, so each readString lines up with one writeString above;
         * adding or moving a field on only one side shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel): GroupAwards {
            return GroupAwards(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        /**
         * Lets the framework allocate a typed array when parcelling arrays of awards; every slot
         * starts as null.
         */
        override fun newArray(size: Int): Array<GroupAwards?> {
            return arrayOfNulls(size)
        }
    }
}
