/*
 * Album entry passed between Android components as a Parcelable, with four string fields written
 * and read back in the same fixed order.
 */
package com.welvitec.app.comic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ComicAlbum implements Parcelable {
    public String name;
    public String mid;
    public String aid;
    public String url;

    public ComicAlbum() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would put values
     * into the wrong fields.
     */
    protected ComicAlbum(Parcel in) {
        name = in.readString();
        mid = in.readString();
        aid = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mid);
        dest.writeString(aid);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ComicAlbum> CREATOR = new Creator<ComicAlbum>() {
        @Override
        public ComicAlbum createFromParcel(Parcel in) {
            return new ComicAlbum(in);
        }

        @Override
        public ComicAlbum[] newArray(int size) {
            return new ComicAlbum[size];
        }
    };

    /**
     * Page body for the comic list endpoint: the total count plus the albums on this page.
     */
    public static class Model {
        public int total;
        public List<ComicAlbum> data;
    }
}
