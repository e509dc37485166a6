/*
 * A plain data holder for a user's profile answers (about-me text, habits, ethnicity, profession,
 * studies, names, gender) plus a flag marking where it came from, which can travel between Android
 * components as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which
 * must read fields in exactly the sequence writeToParcel writes them. UserAboutList reads the
 * getters to build display rows and checks isFromSkip to decide whether the name and gender rows
 * appear.
 */
package com.app.findmycrush.core;

import android.os.Parcel;
import android.os.Parcelable;

public class AboutUser implements Parcelable{

    private String aboutMe;
    private String drinking;
    private String eating;
    private String ethenticity;
    private String profession;
    private String smoking;
    private String studies;
    private String firstName;
    private String lastName;
    private String gender;

    /**
     * When true, UserAboutList leaves out the first-name, last-name and gender rows. A new
     * instance starts as false.
     */
    private boolean isFromSkip;

    public AboutUser() {}

    public boolean isFromSkip() {
        return isFromSkip;
    }

    public void setFromSkip(boolean fromSkip) {
        isFromSkip = fromSkip;
    }

    /**
     * The Android framework calls this to rebuild instances from a Parcel. newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Creator<AboutUser> CREATOR = new Creator<AboutUser>() {
        @Override
        public AboutUser createFromParcel(Parcel in) {
            return new AboutUser(in);
        }

        @Override
        public AboutUser[] newArray(int size) {
            return new AboutUser[size];
        }
    };

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getEating() {
        return eating;
    }

    public void setEating(String eating) {
        this.eating = eating;
    }

    public String getEthenticity() {
        return ethenticity;
    }

    public void setEthenticity(String ethenticity) {
        this.ethenticity = ethenticity;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getStudies() {
        return studies;
    }

    public void setStudies(String studies) {
        this.studies = studies;
    }

    /**
     * Reads values in the same positional order writeToParcel writes them. Parcel data carries no
     * field names, so reordering either method without the other puts values into the wrong
     * fields.
     */
    protected AboutUser(Parcel in) {
        aboutMe = in.readString();
        drinking = in.readString();
        eating = in.readString();
        ethenticity = in.readString();
        profession = in.readString();
        smoking = in.readString();
        studies = in.readString();
        // The flag sits between studies and firstName in the stream. A written 1 reads back as
        // true and a written 0 as false.
        isFromSkip = in.readInt() > 0;
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aboutMe);
        dest.writeString(drinking);
        dest.writeString(eating);
        dest.writeString(ethenticity);
        dest.writeString(profession);
        dest.writeString(smoking);
        dest.writeString(studies);
        // A boolean is written as an int, 1 for true and 0 for false, and read back by testing
        // whether it is greater than zero.
        dest.writeInt(isFromSkip ? 1 : 0);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(gender);
    }
}
