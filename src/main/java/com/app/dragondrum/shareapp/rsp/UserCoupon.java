/*
 * A coupon record that can cross Android component boundaries as a Parcelable and can also be
 * Java-serialized. writeToParcel writes the seven fields in a fixed order, and the private Parcel
 * constructor reads them back in that same order. CREATOR is the entry point Android uses to
 * rebuild instances.
 */
package com.app.dragondrum.shareapp.rsp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UserCoupon implements Parcelable, Serializable {

	/**
	 * The boxed fields start non-null (id -1, amount and times 0) because writeToParcel unboxes
	 * them. Setting any of them to null makes writeToParcel throw NullPointerException.
	 */
	private Long id = -1L;
	private String name;
	private Double amount = 0.0;
	private Long start_time = 0L, expiration_time = 0L, create_time = 0L;
	private String coupon_no;

	public UserCoupon() {

	}

	/**
	 * Reads must mirror writeToParcel exactly: long, string, double, long, long, string, long.
	 * Adding or moving a field in one method without the other shifts every later read onto the
	 * wrong value.
	 */
	private UserCoupon(Parcel parcel) {
		id = parcel.readLong();
		name = parcel.readString();
		amount = parcel.readDouble();
		start_time = parcel.readLong();
		expiration_time = parcel.readLong();
		coupon_no = parcel.readString();
		create_time = parcel.readLong();
	}

	/**
	 * Returning 0 declares that the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public Double getAmount() {
		return amount;
	}

	public String getCoupon_no() {
		return coupon_no;
	}

	public Long getCreate_time() {
		return create_time;
	}

	public Long getExpiration_time() {
		return expiration_time;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getStart_time() {
		return start_time;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setCoupon_no(String coupon_no) {
		this.coupon_no = coupon_no;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}

	public void setExpiration_time(Long expiration_time) {
		this.expiration_time = expiration_time;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStart_time(Long start_time) {
		this.start_time = start_time;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeDouble(amount);
		dest.writeLong(start_time);
		dest.writeLong(expiration_time);
		dest.writeString(coupon_no);
		dest.writeLong(create_time);
	}

	/**
	 * Android calls createFromParcel to rebuild one coupon and newArray to size arrays of them.
	 */
	public static final Parcelable.Creator<UserCoupon> CREATOR = new Parcelable.Creator<UserCoupon>() {
		public UserCoupon createFromParcel(Parcel parcel) {
			return new UserCoupon(parcel);
		}

		public UserCoupon[] newArray(int size) {
			return new UserCoupon[size];
		}
	};
}
