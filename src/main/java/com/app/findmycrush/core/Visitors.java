package com.app.findmycrush.core;

/**
 * One visitor of the user's profile, despite the plural name.
 */
public class Visitors {

    /**
     * The visiting user's id, as a long, while UserInformation keeps user ids as String.
     */
    private long viewerId;
    private String firstName;
    private String lastName;
    private String profilePic;
    /**
     * Kept as the server's text. Nothing here parses it.
     */
    private String viewersTime;
    /**
     * A {@link StatusIcon} name. The server only sometimes sends a last-seen time, so this starts
     * as ORANGE rather than null; the adapter reads it without a null check.
     */
    private String statusIcon = StatusIcon.ORANGE.name();

    public Visitors() {}

    public long getViewerId() {
        return viewerId;
    }

    public void setViewerId(long viewerId) {
        this.viewerId = viewerId;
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

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getViewersTime() {
        return viewersTime;
    }

    public void setViewersTime(String viewersTime) {
        this.viewersTime = viewersTime;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    /**
     * Passing null here undoes the ORANGE default, and the adapter does not guard against null.
     */
    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }
}
