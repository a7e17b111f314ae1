package com.app.dragondrum.shareapp.object;

import android.os.Parcel;

/**
 * Filter state of a category search. It parcels like FilterHolder, and its own CREATOR gives back
 * a SearchCategoryFilterHolder, so the receiver can read it back under this type.
 */
public class SearchCategoryFilterHolder extends FilterHolder {

    public SearchCategoryFilterHolder() {
    }

    protected SearchCategoryFilterHolder(Parcel in) {
        super(in);
    }

    public static final Creator<SearchCategoryFilterHolder> CREATOR = new Creator<SearchCategoryFilterHolder>() {
        @Override
        public SearchCategoryFilterHolder createFromParcel(Parcel in) {
            return new SearchCategoryFilterHolder(in);
        }

        @Override
        public SearchCategoryFilterHolder[] newArray(int size) {
            return new SearchCategoryFilterHolder[size];
        }
    };
}
