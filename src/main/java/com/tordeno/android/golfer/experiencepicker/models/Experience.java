/*
 * Describes one organization the experience picker offers and builds the list of them from the app
 * config. listFromConfig reads JSON object strings from ApplicationPS and copies each known key
 * into a new Experience. The Parcelable methods let a chosen entry be handed to another screen.
 */
package com.tordeno.android.golfer.experiencepicker.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordeno.android.location.ApplicationPS;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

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

    /**
     * The experiences listed in the config under key (an array of objects with these fields; the
     * settings may be given as objects or as their JSON text).
     */
    public static ArrayList<Experience> listFromConfig(String key) throws JSONException {
        // Entries keep the order of the config array; an empty array gives an empty list, not
        // null.
        ArrayList<Experience> experiences = new ArrayList<>();
        for (String entry : ApplicationPS.getInstance().getStringArray(key, 0)) {
            // One malformed entry throws JSONException, which ends the whole call with no partial
            // list.
            JSONObject json = new JSONObject(entry);
            Experience experience = new Experience();
            // optString with a null fallback leaves missing keys null, and a value given as a
            // nested object comes back as its JSON text, which is how settings objects end up as
            // strings.
            experience.organizationCode = json.optString("organizationCode", null);
            experience.organizationPhone = json.optString("organizationPhone", null);
            experience.organizationAddress = json.optString("organizationAddress", null);
            experience.experienceImage = json.optString("experienceImage", null);
            experience.experienceName = json.optString("experienceName", null);
            experience.experienceDescription = json.optString("experienceDescription", null);
            experience.testSettings = json.optString("testSettings", null);
            experience.prodSettings = json.optString("prodSettings", null);
            experiences.add(experience);
        }
        return experiences;
    }

    /**
     * Reads the eight strings in the exact order writeToParcel writes them; reordering one side
     * only would shift fields, for example the phone landing in organizationCode.
     */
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
