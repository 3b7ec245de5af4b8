/*
 * Image item that can be sent between components as a Parcelable: five strings followed by three
 * booleans stored as single bytes.
 */
package com.welvitec.app.comic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photos implements Parcelable {
    public String imgId;
    public String imgURL;
    public String thumb_a;
    public String summary;
    public String point;
    public boolean is_point;
    public boolean is_collection;
    public boolean is_Read;

    public Photos() {
    }

    /**
     * Mirrors writeToParcel field for field; each boolean comes back true for any non-zero byte,
     * matching the 1 or 0 that was written.
     */
    protected Photos(Parcel in) {
        imgId = in.readString();
        imgURL = in.readString();
        thumb_a = in.readString();
        summary = in.readString();
        point = in.readString();
        is_point = in.readByte() != 0;
        is_collection = in.readByte() != 0;
        is_Read = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgId);
        dest.writeString(imgURL);
        dest.writeString(thumb_a);
        dest.writeString(summary);
        dest.writeString(point);
        // Booleans are written as one byte each, 1 for true and 0 for false, after all the
        // strings.
        dest.writeByte((byte) (is_point ? 1 : 0));
        dest.writeByte((byte) (is_collection ? 1 : 0));
        dest.writeByte((byte) (is_Read ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photos> CREATOR = new Creator<Photos>() {
        @Override
        public Photos createFromParcel(Parcel in) {
            return new Photos(in);
        }

        @Override
        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
}
