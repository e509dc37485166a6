/*
 * Holds the account details gathered at sign-in as eight String fields with plain getters and
 * setters, and carries them between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Adding, removing or reordering a field means changing both places together;
 * otherwise every later field is read into the wrong slot.
 */
package com.app.findmycrush.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account details from Facebook or Google sign-in, passed between Android components as a
 * Parcelable; every field may be null.
 */
public class AuthorizedUser implements Parcelable {

    private String id;
    private String type_of_login;
    private String firstName;
    private String lastName;
    private String email;
    private String fcmToken;
    private String gender;
    private String dateOfBirth;

    public AuthorizedUser() {}

    /**
     * The Parcelable contract requires this static field: the platform finds it by name to rebuild
     * instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<AuthorizedUser> CREATOR = new Creator<AuthorizedUser>() {
        @Override
        public AuthorizedUser createFromParcel(Parcel in) {
            return new AuthorizedUser(in);
        }

        @Override
        public AuthorizedUser[] newArray(int size) {
            return new AuthorizedUser[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType_of_login() {
        return type_of_login;
    }

    public void setType_of_login(String type_of_login) {
        this.type_of_login = type_of_login;
    }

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected AuthorizedUser(Parcel in) {
        id = in.readString();
        type_of_login = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        fcmToken = in.readString();
        gender = in.readString();
        dateOfBirth = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the contents are file descriptors, the one case this flag
        // marks.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString then returns null, so unset fields round-trip
        // as null.
        dest.writeString(id);
        dest.writeString(type_of_login);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(fcmToken);
        dest.writeString(gender);
        dest.writeString(dateOfBirth);
    }
}
