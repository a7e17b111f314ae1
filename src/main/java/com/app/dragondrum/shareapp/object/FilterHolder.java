/*
 * Holds item filter state (category, index values, price range, sort, location flag, cities,
 * shipment type) and tracks in the isModified bitmask whether any tracked field is off its
 * default. Each tracked setter sets that field's bit when the new value equals the default and
 * clears it otherwise, so getIsModified is true while any bit is clear. refresh restores every
 * default, setFilterHolder copies tracked fields through the same setters, and Parcelable lets the
 * holder pass between Android components.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.dragondrum.shareapp.definition.def_filter;
import com.app.dragondrum.shareapp.req.ItemSort;

import java.util.ArrayList;

public class FilterHolder implements Parcelable {
    /**
     * Each SET_CHANGE mask is DEFAULT_STATUS with one bit cleared and is ANDed in, while each
     * SET_DEFAULT value is that same single bit and is ORed in; for example, 0x7E is 0x7F without
     * 0x01, the start price bit.
     */
    private final static int SET_CHANGE_FILTER_CURRENT_LOCATION = 0x5F;
    private final static int SET_CHANGE_CITY = 0x77;
    private final static int SET_CHANGE_SHIPMENT_TYPE = 0x6F;
    private final static int SET_CHANGE_SORT = 0x7B;
    private final static int SET_CHANGE_END_PRICE = 0x7D;
    private final static int SET_CHANGE_START_PRICE = 0x7E;
    private final static int SET_DEFAULT_FILTER_CURRENT_LOCATION = 0x20;
    private final static int SET_DEFAULT_CITY = 0x08;
    private final static int SET_DEFAULT_SHIPMENT_TYPE = 0x10;
    private final static int SET_DEFAULT_SORT = 0x04;
    private final static int SET_DEFAULT_END_PRICE = 0x02;
    private final static int SET_DEFAULT_START_PRICE = 0x01;
    /**
     * All seven low bits are set, but no setter touches 0x40, so that bit stays set and only the
     * six field bits can mark the holder as modified.
     */
    private final static int DEFAULT_STATUS = 0x7F;
    public int CategoryId = 0;
    /**
     * Starts as DEFAULT_STATUS; CategoryId, CategoryName and the index fields never change it.
     */
    private int isModified = DEFAULT_STATUS;
    public int StartIndex = 0;
    public int number = 20;
    public int EndIndex = 0;
    private int StartPrice = 100;
    private int EndPrice = 99999;
    private ItemSort ItemSort = def_filter.defaultItemSort;
    private boolean filterCurrentLocation = false;
    private ArrayList<String> City = new ArrayList<>();
    private String ShipmentType = null;
    public String CategoryName = "選擇分類";

    public FilterHolder() {
    }

    /**
     * refresh all member type & Modified status.
     */
    public void refresh() {

        // Assigns fields directly instead of through the setters, so isModified is reset in one
        // step at the end; City gets a fresh list, which leaves any list a caller got from getCity
        // untouched.
        CategoryId = 0;
        CategoryName = "選擇分類";
        StartPrice = 100;
        EndPrice = 99999;
        ItemSort = def_filter.defaultItemSort;
        filterCurrentLocation = false;
        City = new ArrayList<>();
        ShipmentType = null;
        StartIndex = 0;
        number = 20;
        EndIndex = 0;
        isModified = DEFAULT_STATUS;
        Integer.toString(isModified, 2);
    }


    /**
     * Reads in exactly the order writeToParcel writes, and restores isModified as written rather
     * than recomputing it from the fields.
     */
    protected FilterHolder(Parcel in) {
        CategoryId = in.readInt();
        StartIndex = in.readInt();
        number = in.readInt();
        EndIndex = in.readInt();
        CategoryName = in.readString();
        isModified = in.readInt();
        StartPrice = in.readInt();
        EndPrice = in.readInt();
        ItemSort = (ItemSort) in.readSerializable();
        filterCurrentLocation = in.readInt() == 1;
        City = in.createStringArrayList();
        ShipmentType = in.readString();
    }

    public static final Creator<FilterHolder> CREATOR = new Creator<FilterHolder>() {
        @Override
        public FilterHolder createFromParcel(Parcel in) {
            return new FilterHolder(in);
        }

        @Override
        public FilterHolder[] newArray(int size) {
            return new FilterHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(CategoryId);
        parcel.writeInt(StartIndex);
        parcel.writeInt(number);
        parcel.writeInt(EndIndex);
        parcel.writeString(CategoryName);
        parcel.writeInt(isModified);
        parcel.writeInt(StartPrice);
        parcel.writeInt(EndPrice);
        parcel.writeSerializable(ItemSort);
        parcel.writeInt(filterCurrentLocation ? 1 : 0);
        parcel.writeStringList(City);
        parcel.writeString(ShipmentType);
    }


    public boolean isFilterCurrentLocation() {
        return filterCurrentLocation;
    }

    /**
     * Example: from 0x7F, setStartPrice(200) ANDs 0x7E to give 0x7E, so getIsModified returns
     * true; setStartPrice(100) then ORs 0x01 back to 0x7F.
     */
    public void setStartPrice(int startPrice) {
        StartPrice = startPrice;
        if (startPrice == 100)
            isModified |= SET_DEFAULT_START_PRICE;
        else
            isModified &= SET_CHANGE_START_PRICE;

        Integer.toString(isModified, 2);
    }

    public void setEndPrice(int endPrice) {
        EndPrice = endPrice;

        if (endPrice == 99999)
            isModified |= SET_DEFAULT_END_PRICE;
        else
            isModified &= SET_CHANGE_END_PRICE;

        Integer.toString(isModified, 2);
    }

    public int getStartPrice() {
        return StartPrice;
    }

    public int getEndPrice() {
        return EndPrice;
    }

    public com.app.dragondrum.shareapp.req.ItemSort getItemSort() {
        return ItemSort;
    }

    public void setItemSort(com.app.dragondrum.shareapp.req.ItemSort itemSort) {
        ItemSort = itemSort;
        // A null itemSort throws NullPointerException here, after the field has already been
        // assigned; column and type are compared with == against def_filter.defaultItemSort.
        if (ItemSort.getColumn() == def_filter.defaultItemSort.getColumn()
                && ItemSort.getType() == def_filter.defaultItemSort.getType())
            isModified |= SET_DEFAULT_SORT;
        else
            isModified &= SET_CHANGE_SORT;
    }

    public boolean getIsModified() {
        // 若為 true 表示已更動過
        Integer.toString(isModified, 2);
        return isModified != DEFAULT_STATUS;
    }

    /**
     * Copies only the six tracked fields, through their setters so the bitmask follows, and leaves
     * CategoryId, CategoryName and the index fields as they were; the city list is taken by
     * reference, so both holders then share one ArrayList.
     */
    public void setFilterHolder(FilterHolder filterHolder) {
        setStartPrice(filterHolder.getStartPrice());
        setEndPrice(filterHolder.getEndPrice());
        setFilterCurrentLocation(filterHolder.isFilterCurrentLocation());
        setCity(filterHolder.getCity());
        setShipmentType(filterHolder.getShipmentType());
        setItemSort(filterHolder.getItemSort());
    }


    public ArrayList<String> getCity() {
        return City;
    }

    public void setCity(ArrayList<String> city) {
        this.City = city;
        // A null list throws here after it has been assigned, and an empty list counts as the
        // default.
        if (City.size() == 0) {
            isModified |= SET_DEFAULT_CITY;
        } else {
            isModified &= SET_CHANGE_CITY;
        }
    }

    public String getShipmentType() {
        return ShipmentType;
    }

    public void setShipmentType(String shipmentType) {
        this.ShipmentType = shipmentType;
        if (ShipmentType == null)
            isModified |= SET_DEFAULT_SHIPMENT_TYPE;
        else
            isModified &= SET_CHANGE_SHIPMENT_TYPE;
    }

    public void setFilterCurrentLocation(boolean filterCurrentLocation) {
        this.filterCurrentLocation = filterCurrentLocation;

        if (filterCurrentLocation == false)
            isModified |= SET_DEFAULT_FILTER_CURRENT_LOCATION;
        else
            isModified &= SET_CHANGE_FILTER_CURRENT_LOCATION;
    }
}
