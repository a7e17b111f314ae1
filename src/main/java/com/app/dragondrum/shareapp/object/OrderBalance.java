/*
 * Balance transaction record (type, amount, reference id and number, source type, remark and two
 * timestamps) that can be sent as a Serializable or as a Parcelable.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OrderBalance implements Parcelable, Serializable {
    public int id;
    public int account_id;
    public int balance_type; //收入或支出
    /**
     * amount is an int, so it holds only values within the int range and carries no currency unit
     * of its own.
     */
    public int amount; //交易金額
    public int args; //參照碼(訂單ID)
    public String args_no; //參照碼(訂單編號)
    public String args_type; //參照來源類型
    public String remark; //備註
    public long transaction_time; //交易時間
    public long create_time; //記錄建立時間

    public OrderBalance() {

    }

    /**
     * Private, so instances come from a Parcel only through CREATOR. Reads five ints, three
     * strings and two longs in the order writeToParcel writes them; a new field must be added at
     * the same position in both methods.
     */
    private OrderBalance(Parcel in) {
        id = in.readInt();
        account_id = in.readInt();
        balance_type = in.readInt();
        amount = in.readInt();
        args = in.readInt();
        args_no = in.readString();
        args_type = in.readString();
        remark = in.readString();
        transaction_time = in.readLong();
        create_time = in.readLong();
    }

    public static final Creator<OrderBalance> CREATOR = new Creator<OrderBalance>() {
        @Override
        public OrderBalance createFromParcel(Parcel in) {
            return new OrderBalance(in);
        }

        @Override
        public OrderBalance[] newArray(int size) {
            return new OrderBalance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(account_id);
        parcel.writeInt(balance_type);
        parcel.writeInt(amount);
        parcel.writeInt(args);
        parcel.writeString(args_no);
        parcel.writeString(args_type);
        parcel.writeString(remark);
        parcel.writeLong(transaction_time);
        parcel.writeLong(create_time);
    }
}
