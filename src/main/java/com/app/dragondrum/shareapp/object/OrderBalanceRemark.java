/*
 * Parcelable pair of strings, cid_no and remark, both defaulting to empty strings in new
 * instances; unlike most of its neighbours it is not Serializable.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderBalanceRemark implements Parcelable {
    public String cid_no = "";
    public String remark = "";


    public OrderBalanceRemark() {

    }

    /**
     * Reads cid_no then remark, the order writeToParcel writes them; a null written on one side
     * comes back as null, replacing the empty-string default.
     */
    protected OrderBalanceRemark(Parcel in) {
        cid_no = in.readString();
        remark = in.readString();
    }

    public static final Creator<OrderBalanceRemark> CREATOR = new Creator<OrderBalanceRemark>() {
        @Override
        public OrderBalanceRemark createFromParcel(Parcel in) {
            return new OrderBalanceRemark(in);
        }

        @Override
        public OrderBalanceRemark[] newArray(int size) {
            return new OrderBalanceRemark[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cid_no);
        parcel.writeString(remark);
    }
}
