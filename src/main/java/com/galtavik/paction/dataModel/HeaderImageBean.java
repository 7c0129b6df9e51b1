/*
 * Header variant of ImageBean with no extra state. Writing and reading the Parcel both go through
 * ImageBean, and the class's own CREATOR ensures restored objects are HeaderImageBean instances.
 */
package com.galtavik.paction.dataModel;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderImageBean extends ImageBean {

    public HeaderImageBean() {

    }

    protected HeaderImageBean(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<HeaderImageBean> CREATOR = new Parcelable.Creator<HeaderImageBean>() {
        @Override
        public HeaderImageBean createFromParcel(Parcel source) {
            return new HeaderImageBean(source);
        }

        @Override
        public HeaderImageBean[] newArray(int size) {
            return new HeaderImageBean[size];
        }
    };
}
