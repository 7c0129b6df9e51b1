/*
 * An ImageBean subtype that adds no fields. Parceling is handed entirely to ImageBean, and its own
 * CREATOR makes unparceled objects come back as BodyImageBean rather than as the parent type.
 */
package com.galtavik.paction.dataModel;

import android.os.Parcel;
import android.os.Parcelable;

public class BodyImageBean extends ImageBean {
    public BodyImageBean() {

    }

    protected BodyImageBean(Parcel in) {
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

    public static final Parcelable.Creator<BodyImageBean> CREATOR = new Parcelable.Creator<BodyImageBean>() {
        @Override
        public BodyImageBean createFromParcel(Parcel source) {
            return new BodyImageBean(source);
        }

        @Override
        public BodyImageBean[] newArray(int size) {
            return new BodyImageBean[size];
        }
    };
}
