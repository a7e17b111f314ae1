/*
 * Summary of one listing that can be passed through Intents as a Parcelable: owner, location,
 * name, description, price, currency, image, category, contract stage, like flag, favourite count
 * and creation time. The field defaults give a freshly built instance empty strings and zeros
 * rather than nulls, except calculate_charge_type and top_category, which start null.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

public class short_info implements Parcelable {
    public String uid = "";
    public Integer pid = 0;
    public String area = "";
    public String city = "";
    public String owner_name = "";
    public String owner_img = "";
    public String pname = "";
    public String pdes = "";
    public int pprice = 0;
    public String calculate_charge_type;
    public String ppricecurrency = "";
    public String image = "";
    public String pcategory = "";
    public int contractstage = 0;
    public String top_category;
    public boolean like = false;

    public int favorite_count = 0;

    public long create_time = 0;

    public short_info()
    {
    }

    /**
     * Reads sixteen values in exactly the order writeToParcel writes them. calculate_charge_type
     * and top_category are not part of the parcel, so a rebuilt copy has them null.
     */
    protected short_info(Parcel in) {
        uid = in.readString();
        pid = in.readInt();
        area = in.readString();
        city = in.readString();
        owner_name = in.readString();
        owner_img = in.readString();
        pname = in.readString();
        pdes = in.readString();
        pprice = in.readInt();
        ppricecurrency = in.readString();
        image = in.readString();
        pcategory = in.readString();
        contractstage = in.readInt();
        // The boolean travels as an int: 1 means true, and any other value means false.
        like = in.readInt() == 1;
        favorite_count = in.readInt();
        create_time = in.readLong();
    }

    public static final Creator<short_info> CREATOR = new Creator<short_info>() {
        @Override
        public short_info createFromParcel(Parcel in) {
            return new short_info(in);
        }

        @Override
        public short_info[] newArray(int size) {
            return new short_info[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int like_int = like ? 1 : 0;

        dest.writeString(uid);
        // pid is a boxed Integer, so a null pid throws NullPointerException here when unboxed.
        // readInt on the other side always yields a non-null value.
        dest.writeInt(pid);
        dest.writeString(area);
        dest.writeString(city);
        dest.writeString(owner_name);
        dest.writeString(owner_img);
        dest.writeString(pname);
        dest.writeString(pdes);
        dest.writeInt(pprice);
        dest.writeString(ppricecurrency);
        dest.writeString(image);
        dest.writeString(pcategory);
        dest.writeInt(contractstage);
        dest.writeInt(like_int);
        dest.writeInt(favorite_count);
        dest.writeLong(create_time);
    }
}
