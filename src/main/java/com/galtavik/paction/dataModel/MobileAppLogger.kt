/*
 * Wraps one nullable message string so it can travel inside an Android Parcel. writeToParcel and
 * Creator.createFromParcel each handle that single string, so the two must stay in step.
 */
package com.galtavik.paction.dataModel

import android.os.Parcel
import android.os.Parcelable

class MobileAppLogger(
    val message: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<MobileAppLogger> {
        override fun createFromParcel(`in`: Parcel): MobileAppLogger {
            // A null message written by writeString reads back as null, which the nullable field
            // accepts.
            return MobileAppLogger(`in`.readString())
        }

        override fun newArray(size: Int): Array<MobileAppLogger?> {
            return arrayOfNulls(size)
        }

    }
}
