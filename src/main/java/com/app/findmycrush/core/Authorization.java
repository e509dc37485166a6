package com.app.findmycrush.core;

/**
 * Login reply: the session token and the basics of the signed-in user.
 */
public class Authorization {

    private String authToken;
    private String name;
    private int userId;
    private String gender;
    /**
     * Number of profile pictures. The server may leave it out; it then stays 1 so a returning user is
     * not sent to the first-picture screen. Only an explicit 0 does that.
     */
    private int profilePics = 1;

    /**
     * Every field starts null or 0 except profilePics, so an empty reply still reads as a user
     * with one picture.
     */
    public Authorization() {}

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getProfilePics() {
        return profilePics;
    }

    /**
     * This overwrites the default of 1, so call it only when the server actually sent the count.
     */
    public void setProfilePics(int profilePics) {
        this.profilePics = profilePics;
    }
}
