package com.tordeno.android.golfer.experiencepicker.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One organization the member can switch the app to: its picture, name, description, phone and
 * address, and its configs (JSON object text) for test and production.
 */
public class Experience implements Parcelable {
    public String organizationCode;
    public String organizationPhone;
    public String organizationAddress;
    public String experienceImage;
    public String experienceName;
    public String experienceDescription;
    public String testSettings;
    public String prodSettings;

    public Experience() {
    }

    protected Experience(Parcel in) {
        organizationCode = in.readString();
        organizationPhone = in.readString();
        organizationAddress = in.readString();
        experienceImage = in.readString();
        experienceName = in.readString();
        experienceDescription = in.readString();
        testSettings = in.readString();
        prodSettings = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationCode);
        dest.writeString(organizationPhone);
        dest.writeString(organizationAddress);
        dest.writeString(experienceImage);
        dest.writeString(experienceName);
        dest.writeString(experienceDescription);
        dest.writeString(testSettings);
        dest.writeString(prodSettings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Experience> CREATOR = new Creator<Experience>() {
        @Override
        public Experience createFromParcel(Parcel in) {
            return new Experience(in);
        }

        @Override
        public Experience[] newArray(int size) {
            return new Experience[size];
        }
    };
}
