/*
 * Link type and URL pair, kept as two strings with getters and setters. It can be written into an
 * Android Parcel as two strings and rebuilt from one through CREATOR, reading them back in the
 * same order, which lets DataBean parcel it as a nested value.
 */
package com.galtavik.paction.dataModel;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoUrlBean implements Parcelable {
    private String link_type;
    private String url;

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.link_type);
        dest.writeString(this.url);
    }

    public VideoUrlBean() {
    }

    protected VideoUrlBean(Parcel in) {
        this.link_type = in.readString();
        this.url = in.readString();
    }

    /**
     * Required public static field through which readParcelable in DataBean rebuilds a
     * VideoUrlBean.
     */
    public static final Parcelable.Creator<VideoUrlBean> CREATOR = new Parcelable.Creator<VideoUrlBean>() {
        @Override
        public VideoUrlBean createFromParcel(Parcel source) {
            return new VideoUrlBean(source);
        }

        @Override
        public VideoUrlBean[] newArray(int size) {
            return new VideoUrlBean[size];
        }
    };
}
