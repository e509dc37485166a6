/*
 * Mutable holder for one chat message: room id, body, type, timestamps as strings, sender id, read
 * flag, per-side delete flags and image references. id and the two delete flags have setters but
 * no getters, so they cannot be read back through this class.
 */
package com.app.findmycrush.core;

/**
 * One chat message, either text or an image; the sender id is -1 for a message this device just sent.
 */
public class Message {

    private long id;
    private String conversationRoomId;
    private String message;
    private String type;
    /**
     * Timestamps are kept as plain strings; nothing here parses or orders them, so any comparison
     * is up to the caller.
     */
    private String createdAt;
    private String modifiedAt;
    /**
     * A primitive, so a sender that was never set reads as 0, which differs from the -1 used for
     * locally sent messages.
     */
    private long senderUserId;
    /**
     * read and the two deletion flags default to false, so a message built without them reads as
     * unread and not deleted by either side.
     */
    private boolean read;
    private boolean receiverDeleted;
    private boolean senderDeleted;
    private String thumbnailImage;
    private String image;

    public Message() {}

    public void setId(long id) {
        this.id = id;
    }

    public String getConversationRoomId() {
        return conversationRoomId;
    }

    public void setConversationRoomId(String conversationRoomId) {
        this.conversationRoomId = conversationRoomId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public long getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(long senderUserId) {
        this.senderUserId = senderUserId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setReceiverDeleted(boolean receiverDeleted) {
        this.receiverDeleted = receiverDeleted;
    }

    public void setSenderDeleted(boolean senderDeleted) {
        this.senderDeleted = senderDeleted;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
