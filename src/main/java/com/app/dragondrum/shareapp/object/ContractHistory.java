/*
 * Stage entry pairing an integer contractstage with a text and a creation time, which can be sent
 * either as a Serializable or as a Parcelable.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContractHistory implements Parcelable, Serializable {

    public int contractstage;
    public String text;
    public long create_time;


    public ContractHistory() {

    }

    /**
     * Reads int, string and long in the exact order writeToParcel writes them; reordering either
     * method corrupts every field that follows.
     */
    protected ContractHistory(Parcel in) {
        contractstage = in.readInt();
        text = in.readString();
        create_time = in.readLong();
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel, and it delegates to
     * the protected constructor.
     */
    public static final Creator<ContractHistory> CREATOR = new Creator<ContractHistory>() {
        @Override
        public ContractHistory createFromParcel(Parcel in) {
            return new ContractHistory(in);
        }

        @Override
        public ContractHistory[] newArray(int size) {
            return new ContractHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(contractstage);
        parcel.writeString(text);
        parcel.writeLong(create_time);
    }
}
