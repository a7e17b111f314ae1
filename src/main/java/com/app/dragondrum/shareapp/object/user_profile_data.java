/*
 * Profile of one user that can be passed between components as a Parcelable: identity, contact
 * details, free text, location, two credit scores and two image strings. The string fields default
 * to empty, except picture and bkg_img, which default to the literal NA, so an unset image reads
 * as NA rather than empty.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

public class user_profile_data implements Parcelable {

    public String uid = "";
    public String name = "";
    public String autobiography = "";
    public String mobilephone = "";
    public double owner_credit = 0.0;
    public double lessee_credit = 0.0;
    public String webiste = "";
    public String occupation = "";
    public String city = "";
    public String area = "";
    public String email = "";
    public String fbid = "";
    public String picture = "NA";
    public String bkg_img = "NA";

    public user_profile_data(){

    }

    /**
     * Fourteen values are read in the exact order writeToParcel writes them, using readDouble for
     * the two credit fields. Adding a field to only one of the two methods shifts every later
     * read.
     */
    protected user_profile_data(Parcel in) {
        uid = in.readString();
        name = in.readString();
        autobiography = in.readString();
        mobilephone = in.readString();
        owner_credit = in.readDouble();
        lessee_credit = in.readDouble();
        webiste = in.readString();
        occupation = in.readString();
        city = in.readString();
        area = in.readString();
        email = in.readString();
        fbid = in.readString();
        picture = in.readString();
        bkg_img = in.readString();
    }

    public static final Creator<user_profile_data> CREATOR = new Creator<user_profile_data>() {
        @Override
        public user_profile_data createFromParcel(Parcel in) {
            return new user_profile_data(in);
        }

        @Override
        public user_profile_data[] newArray(int size) {
            return new user_profile_data[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(autobiography);
        dest.writeString(mobilephone);
        dest.writeDouble(owner_credit);
        dest.writeDouble(lessee_credit);
        dest.writeString(webiste);
        dest.writeString(occupation);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(email);
        dest.writeString(fbid);
        dest.writeString(picture);
        dest.writeString(bkg_img);
    }
}
