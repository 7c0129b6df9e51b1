/*
 * Carries one block of an article body, a type label and its text, as a Parcelable so it can be
 * passed between Android components.
 */
package com.galtavik.paction.dataModel;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleBodyBean implements Parcelable {
    private String type;
    private String text;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes type and then text; the Parcel constructor must read them back in that same order, or
     * the two values swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.text);
    }

    public ArticleBodyBean() {
    }

    protected ArticleBodyBean(Parcel in) {
        this.type = in.readString();
        this.text = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ArticleBodyBean> CREATOR = new Creator<ArticleBodyBean>() {
        @Override
        public ArticleBodyBean createFromParcel(Parcel source) {
            return new ArticleBodyBean(source);
        }

        @Override
        public ArticleBodyBean[] newArray(int size) {
            return new ArticleBodyBean[size];
        }
    };
}
