/*
 * Mutable record for one user's profile data: identity and name strings, age and gender, image
 * references, location, contact details, login type, an AboutUser object and a list of profile
 * picture paths. originalImage, latitude and longitude can only be set; no getter reads them back.
 */
package com.app.findmycrush.core;

import java.util.List;

/**
 * One user as shown in the profile grid or on a profile screen; the status icon holds a
 * {@link StatusIcon} name.
 */
public class UserInformation {

    /**
     * userId is a String here, whereas Conversation, Visitors and Message hold user ids as long,
     * so code comparing them must convert one side.
     */
    private String userId;
    private String firstName;
    private String lastName;
    /**
     * Age is held as a String and never checked here, so callers that need arithmetic must parse
     * it.
     */
    private String age;
    private String gender;
    private String originalImage;
    private String thumbnailImage;
    /**
     * Starts as null, unlike in Conversation and Visitors where it starts as ORANGE. A caller
     * passing it to StatusIcon.valueOf must handle null, which that method rejects.
     */
    private String statusIcon;
    private String conversationRoomId;
    /**
     * Primitive coordinates with no getter: they default to 0.0 and can be set but not read
     * through this class.
     */
    private double latitude;
    private double longitude;
    private String email;
    private String phone;
    private String city;
    private String country;
    private String loginType;
    /**
     * Stays null until set, and the getter returns it unchanged, so callers must check it before
     * reading its fields.
     */
    private AboutUser aboutUser;
    /**
     * Kept as the exact list that was set; callers cast it to ArrayList and change it in place.
     */
    private List<String> profilePictures;

    public UserInformation() {}

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setOriginalImage(String originalImage) {
        this.originalImage = originalImage;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getConversationRoomId() {
        return conversationRoomId;
    }

    public void setConversationRoomId(String conversationRoomId) {
        this.conversationRoomId = conversationRoomId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public AboutUser getAboutUser() {
        return aboutUser;
    }

    public void setAboutUser(AboutUser aboutUser) {
        this.aboutUser = aboutUser;
    }

    public List<String> getProfilePictures() {
        return profilePictures;
    }

    public void setProfilePictures(List<String> profilePictures) {
        this.profilePictures = profilePictures;
    }
}
