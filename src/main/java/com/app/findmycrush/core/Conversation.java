package com.app.findmycrush.core;

/**
 * One entry of the conversation list: the other participant, the last message and the unread count.
 */
public class Conversation {

    /**
     * Same name as the room id held by Message and NotificationData.
     */
    private String conversationRoomId;
    private String createdDate;
    private String modifiedDate;
    private String lastMessage;
    private long unReadCount;
    /**
     * The other participant's id, not the signed-in user's.
     */
    private long userId;
    private String userName;
    private String thumbnailPath;
    /**
     * A {@link StatusIcon} name. The server only sometimes sends a last-seen time, so this starts
     * as ORANGE rather than null; the adapter reads it without a null check.
     */
    private String statusIcon = StatusIcon.ORANGE.name();

    /**
     * Fields start null or 0, except statusIcon, which starts as ORANGE.
     */
    public Conversation() {}

    public String getConversationRoomId() {
        return conversationRoomId;
    }

    public void setConversationRoomId(String conversationRoomId) {
        this.conversationRoomId = conversationRoomId;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(long unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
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
