/*
 * Parcelable entry for a list of image strings tagged with a type string, plus an arg string that
 * defaults to empty. The type constants name four photo stages and three others, DIVIDER, TITLE
 * and NO_ITEM, and CODE_TO_STRING maps only the four stage codes to display labels.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhotoRecord implements Parcelable {
    public String type;
    public ArrayList<String> ImagesArray = new ArrayList<>();
    public String arg = "";
    public final static String OWNER_SEND = "OWNER_SEND";
    public final static String LESSEE_RECEIVE = "LESSEE_RECEIVE";
    public final static String LESSEE_SEND = "LESSEE_SEND";
    public final static String OWNER_RECEIVE = "OWNER_RECEIVE";
    public final static String DIVIDER = "DIVIDER";
    public final static String TITLE = "TITLE";
    public final static String NO_ITEM = "NO_ITEM";
    /**
     * LinkedHashMap keeps insertion order, so iteration yields the four stages as they were put,
     * and the unmodifiable wrapper makes put throw UnsupportedOperationException; looking up
     * DIVIDER, TITLE or NO_ITEM returns null.
     */
    public final static Map<String, String> CODE_TO_STRING = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {
        {
            put(OWNER_SEND, "安排出貨前");
            put(LESSEE_RECEIVE, "確認收貨前");
            put(LESSEE_SEND, "確認寄還前");
            put(OWNER_RECEIVE, "確認收貨前");

        }
    });

    /**
     * Stores the given list by reference in place of the default empty list, and arg stays the
     * empty string.
     */
    public PhotoRecord(String type, ArrayList<String> imagesArray) {
        this.type = type;
        ImagesArray = imagesArray;
    }

    /**
     * Reads type, images and arg in the same order writeToParcel writes them.
     */
    protected PhotoRecord(Parcel in) {
        type = in.readString();
        ImagesArray = in.createStringArrayList();
        arg = in.readString();
    }

    public static final Creator<PhotoRecord> CREATOR = new Creator<PhotoRecord>() {
        @Override
        public PhotoRecord createFromParcel(Parcel in) {
            return new PhotoRecord(in);
        }

        @Override
        public PhotoRecord[] newArray(int size) {
            return new PhotoRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.type);
        parcel.writeStringList(this.ImagesArray);
        parcel.writeString(this.arg);
    }
}
