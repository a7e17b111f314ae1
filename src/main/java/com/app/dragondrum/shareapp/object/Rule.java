/*
 * Holds a name, an image string and a list of rule strings, and can be passed between Android
 * components as a Parcelable or through Java serialization. The parcel constructor reads the
 * fields in the same order that writeToParcel writes them: img, name, then rules.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Rule implements Parcelable, Serializable{

    public String name = "";
    public String img = "";
    public ArrayList<String> rules = new ArrayList<>();

    public Rule(){

    }

    protected Rule(Parcel in) {
        img = in.readString();
        name = in.readString();
        rules = in.createStringArrayList();
    }

    public static final Creator<Rule> CREATOR = new Creator<Rule>() {
        @Override
        public Rule createFromParcel(Parcel in) {
            return new Rule(in);
        }

        @Override
        public Rule[] newArray(int size) {
            return new Rule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeString(name);
        dest.writeStringList(rules);
    }
}
