/*
 * A Parcelable description of one chat partner: the conversation room id, the display name, the
 * thumbnail image and the receiver's numeric user id. Its constructors copy these four values out
 * of a notification payload, a user-information record or a conversation record, so every entry
 * point produces the same shape. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.app.findmycrush.core;

import android.os.Parcel;
import android.os.Parcelable;

public class Chat implements Parcelable {

    private String conversationRoomId;
    private String userName;
    private String thumbnailImage;
    /**
     * Stored as a long. The notification and user-information sources supply it as text, and their
     * constructors parse it.
     */
    private long receiverUserId;

    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    public Chat() {}

    /**
     * Long.parseLong throws NumberFormatException if the sender id is null or not a decimal
     * number, so a malformed payload fails construction.
     */
    public Chat(NotificationData data){
        setConversationRoomId(data.getConversationRoomId());
        thumbnailImage = data.getProfilePic();
        receiverUserId = Long.parseLong(data.getSenderId());
        userName = data.getSenderName();
    }

    public Chat(UserInformation userInformation){
        setConversationRoomId(userInformation.getConversationRoomId());
        // The display name is first and last name joined by one space, for example "Ann" and "Lee"
        // give "Ann Lee". Java string concatenation turns a null part into the text "null".
        userName = userInformation.getFirstName() + " " + userInformation.getLastName();
        receiverUserId = Long.parseLong(userInformation.getUserId());
        thumbnailImage = userInformation.getThumbnailImage();
    }

    public Chat(Conversation conversation){
        setConversationRoomId(conversation.getConversationRoomId());
        userName = conversation.getUserName();
        receiverUserId = conversation.getUserId();
        thumbnailImage = conversation.getThumbnailPath();
    }

    /**
     * Reads conversationRoomId, userName, thumbnailImage and then receiverUserId. This order
     * mirrors writeToParcel, and changing one without the other corrupts the fields.
     */
    protected Chat(Parcel in) {
        conversationRoomId = in.readString();
        userName = in.readString();
        thumbnailImage = in.readString();
        receiverUserId = in.readLong();
    }

    public String getConversationRoomId() {
        return conversationRoomId;
    }

    public void setConversationRoomId(String conversationRoomId) {
        this.conversationRoomId = conversationRoomId;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(long receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationRoomId);
        dest.writeString(userName);
        dest.writeString(thumbnailImage);
        dest.writeLong(receiverUserId);
    }
}
