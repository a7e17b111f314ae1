/*
 * Comment record with a user image, user name, score, comment text and creation time, which can
 * travel either as a Java Serializable or as an Android Parcelable.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContractComment implements Parcelable, Serializable {
    public String user_img;
    public String user_name;
    public double score;
    public String comment;
    public long create_time;


    public ContractComment() {
    }

    /**
     * Reads string, string, double, string and long in exactly the order writeToParcel writes
     * them, so any field added or moved must change in both methods at the same position.
     */
    protected ContractComment(Parcel in) {
        user_img = in.readString();
        user_name = in.readString();
        score = in.readDouble();
        comment = in.readString();
        create_time = in.readLong();
    }

    public static final Creator<ContractComment> CREATOR = new Creator<ContractComment>() {
        @Override
        public ContractComment createFromParcel(Parcel in) {
            return new ContractComment(in);
        }

        @Override
        public ContractComment[] newArray(int size) {
            return new ContractComment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(user_img);
        parcel.writeString(user_name);
        parcel.writeDouble(score);
        parcel.writeString(comment);
        parcel.writeLong(create_time);
    }
}
