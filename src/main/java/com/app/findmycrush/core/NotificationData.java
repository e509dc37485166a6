/*
 * Carries one push notification's fields between Android components as a Parcelable: thirteen
 * nullable Strings followed by a long notification id. writeToParcel emits them in a fixed
 * sequence, and the Parcel constructor, called through CREATOR, reads them back in the same
 * sequence, ending with the long. The two lists must change together; a missing or reordered field
 * shifts every later read and also misreads the trailing long. audio and notificationId have
 * setters only, so they travel through the parcel but no getter exposes them.
 */
package com.app.findmycrush.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contents of one push notification, passed between Android components as a Parcelable; every
 * String may be null.
 */
public class NotificationData implements Parcelable {

    private String type;
    private String displayBody;
    /**
     * The ids are kept as Strings here; callers that need numbers must parse them, and a null id
     * cannot be parsed.
     */
    private String messageId;
    private String senderId;
    private String receiverId;
    private String message;
    private String conversationRoomId;
    private String createdDate;
    private String profilePic;
    private String senderName;
    private String original;
    private String thumb;
    private String audio;
    /**
     * A primitive, so it is 0 when never set and is always written, unlike the Strings, which may
     * be null.
     */
    private long notificationId;

    public NotificationData() {}

    /**
     * The platform looks up this static field by name to rebuild a NotificationData from a Parcel
     * and to allocate arrays of them.
     */
    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel in) {
            return new NotificationData(in);
        }

        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayBody() {
        return displayBody;
    }

    public void setDisplayBody(String displayBody) {
        this.displayBody = displayBody;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getConversationRoomId() {
        return conversationRoomId;
    }

    public void setConversationRoomId(String conversationRoomId) {
        this.conversationRoomId = conversationRoomId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected NotificationData(Parcel in) {
        type = in.readString();
        displayBody = in.readString();
        messageId = in.readString();
        senderId = in.readString();
        receiverId = in.readString();
        message = in.readString();
        conversationRoomId = in.readString();
        createdDate = in.readString();
        profilePic = in.readString();
        senderName = in.readString();
        original = in.readString();
        thumb = in.readString();
        audio = in.readString();
        notificationId = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, the one case this flag marks.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(displayBody);
        dest.writeString(messageId);
        dest.writeString(senderId);
        dest.writeString(receiverId);
        dest.writeString(message);
        dest.writeString(conversationRoomId);
        dest.writeString(createdDate);
        dest.writeString(profilePic);
        dest.writeString(senderName);
        dest.writeString(original);
        dest.writeString(thumb);
        dest.writeString(audio);
        // Written last, so the constructor's readLong must also stay last to match.
        dest.writeLong(notificationId);
    }
}
