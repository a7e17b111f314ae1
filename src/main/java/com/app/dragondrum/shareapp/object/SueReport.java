/*
 * Carries one complaint record between a suer and a defender, with its reason, type, status, two
 * time values and up to three image strings. It can be passed through an Intent as a Parcelable or
 * serialized. The parcel format is purely positional, so writeToParcel and the private Parcel
 * constructor list the thirteen fields in the same order with matching types: readLong for
 * create_time and case_end, and readInt for status.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SueReport implements Parcelable, Serializable {

    public String u_no;
    public long create_time = 0;
    public String suer_name;
    public String suer_uid;
    public String defender_name;
    public String defender_uid;
    public String type;
    public String sue_reason;
    public long case_end;
    public int status;
    public String img1;
    public String img2;
    public String img3;

    public SueReport(){}

    /**
     * This constructor is private, so CREATOR is the only way to build an instance from a parcel.
     * A new field must be added here and in writeToParcel at the same position, or every later
     * field is read from the wrong offset.
     */
    private SueReport(Parcel in) {
        u_no = in.readString();
        create_time = in.readLong();
        suer_name = in.readString();
        suer_uid = in.readString();
        defender_name = in.readString();
        defender_uid = in.readString();
        type = in.readString();
        sue_reason = in.readString();
        case_end = in.readLong();
        status = in.readInt();
        img1 = in.readString();
        img2 = in.readString();
        img3 = in.readString();
    }

    public static final Creator<SueReport> CREATOR = new Creator<SueReport>() {
        @Override
        public SueReport createFromParcel(Parcel in) {
            return new SueReport(in);
        }

        @Override
        public SueReport[] newArray(int size) {
            return new SueReport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(u_no);
        dest.writeLong(create_time);
        dest.writeString(suer_name);
        dest.writeString(suer_uid);
        dest.writeString(defender_name);
        dest.writeString(defender_uid);
        dest.writeString(type);
        dest.writeString(sue_reason);
        dest.writeLong(case_end);
        dest.writeInt(status);
        dest.writeString(img1);
        dest.writeString(img2);
        dest.writeString(img3);
    }
}
