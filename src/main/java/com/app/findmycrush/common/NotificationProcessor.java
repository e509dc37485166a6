/*
 * Maps a push notification's data bundle to an Intent that opens the matching screen, chosen by
 * its notificationType entry; the caller gets null when that entry is absent.
 */
package com.app.findmycrush.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.findmycrush.activities.ConversationsActivity;
import com.app.findmycrush.activities.HomeActivity;
import com.app.findmycrush.activities.ProfileActivity;
import com.app.findmycrush.core.NotificationData;

public class NotificationProcessor {
    public static Intent processBundle(Context context, Bundle bundle) {
        Intent intent = null;
        String contentType = bundle.getString("notificationType");

        // Every non-null type yields an Intent carrying TYPE, and unknown types fall back to the
        // home screen.
        if (contentType != null) {
            if (contentType.equals("MESSAGE")) {
                // Copies the message fields into a NotificationData, passed as the
                // NOTIFICATION_DATA extra to the conversation screen.
                intent = new Intent(context, ConversationsActivity.class);
                NotificationData notificationData = new NotificationData();
                notificationData.setMessageId(bundle.getString("messageId"));
                notificationData.setSenderId(bundle.getString("senderId"));
                notificationData.setReceiverId(bundle.getString("receiverId"));
                notificationData.setMessage(bundle.getString("message"));
                notificationData.setConversationRoomId(bundle.getString("conversationRoomId"));
                notificationData.setCreatedDate(bundle.getString("createdDate"));
                intent.putExtra("NOTIFICATION_DATA", notificationData);
                intent.putExtra("TYPE", contentType);
            } else if (contentType.equals("NEW_USER")) {
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("TYPE", contentType);
            } else if (contentType.equals("VISITOR")) {
                NotificationData notificationData = new NotificationData();
                notificationData.setReceiverId(bundle.getString("receiverId"));
                notificationData.setMessage(bundle.getString("message"));
                intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("TYPE", contentType);
                // receiverId is parsed as a Long; a missing or non-numeric value throws
                // NumberFormatException here, so no Intent is returned.
                Long profileId = Long.valueOf(bundle.getString("receiverId"));
                intent.putExtra("PROFILE_ID", profileId);
            } else {
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("TYPE", (contentType == null) ? "NO_TYPE for Notification" : contentType);
            }
        }
        return intent;
    }
}
