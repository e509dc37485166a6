/*
 * Receives Firebase Cloud Messaging pushes and token changes. A data message is copied into a
 * Bundle and passed to sendNotification, which reads its notificationType, fills a
 * NotificationData, picks the screen to open and, for MESSAGE and VISITOR, broadcasts that data
 * inside the app's own package. While the process is in the foreground the result goes to the
 * in-app banner; otherwise it is posted as a system notification. Token refreshes and
 * updateDeviceToken both build a JSON body through getupdateDeviceToken and hand it to
 * NetworkAccess, with this service as the listener.
 */
package com.app.findmycrush.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.findmycrush.R;
import com.app.findmycrush.activities.ConversationsActivity;
import com.app.findmycrush.activities.HomeActivity;
import com.app.findmycrush.activities.ProfileActivity;
import com.app.findmycrush.components.ActivityStack;
import com.app.findmycrush.core.NotificationData;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.network.INetworkListener;
import com.app.findmycrush.network.NetworkAccess;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService implements INetworkListener {

    private static final String TAG="MyFirebaseMsgService";
    /**
     * CHANNEL_NAME and CHANNEL_DESC are the texts the system shows for the channel created on
     * Android O and later.
     */
    private static final String CHANNEL_NAME="FCM";
    private static final String CHANNEL_DESC="Firebase Cloud Messaging";
    /**
     * Screen opened when the notification is tapped; every branch of sendNotification assigns it
     * before the flags are added, so nothing is carried over from an earlier push.
     */
    private Intent intent;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only data messages are handled: a push with no data entries shows nothing, even if it
        // has a notification part.
        if (message != null) {
            // Check if message contains a data payload.
            if (message.getData().size() > 0) {

                Map<String, String> map = message.getData();
                Set<String> keySet = map.keySet();

                String dataResponse="";
                Bundle data = new Bundle();
                // Every data entry is copied into the Bundle as a string, so sendNotification
                // reads each field by its payload key.
                for (String key : keySet) {
                    dataResponse += (key + " - " + map.get(key));
                    data.putString(key, map.get(key));
                }

                // The visible text comes only from the notification part of the push, never from
                // the data entries.
                String body = "";
                if (message.getNotification() != null) {
                    body = message.getNotification().getBody();
                }

                sendNotification(body,data);


            }

        }
    }


    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // FCM calls onNewToken when the device is given a new token, which is forwarded to the
        // backend together with the device id.
        sendRegistrationToServer(token);
    }


    private void sendRegistrationToServer(String token) {
        // This service is passed as the INetworkListener, and its callbacks are empty, so the
        // outcome of the call is not acted on here.
        NetworkAccess.updateDeviceToken(this, getupdateDeviceToken(token));

    }

    /**
     * Builds the body sent with each token update, with deviceName always the literal ANDROID; if
     * a put throws, the exception is swallowed and the JSON holds only the fields added before it.
     */
    private String getupdateDeviceToken(String token){
        JSONObject updateDeviceToken = new JSONObject();
        try {
            updateDeviceToken.put("deviceToken", token);
            updateDeviceToken.put("deviceName", "ANDROID");

            updateDeviceToken.put("deviceId", getAndroidId());

        } catch (Exception e) {
        }
        return updateDeviceToken.toString();
    }

    /**
     * Reads the ANDROID_ID secure setting, sent as deviceId beside the token.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void sendNotification(String body,Bundle data) {


        NotificationManager notificationManager=(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nanosecond clock value used as both the notification id and the PendingIntent request
        // code; the (int) casts keep only its low 32 bits, which may be negative, and a new push
        // normally does not replace an earlier one.
        long nId=System.nanoTime();
        String notificationType =data.getString("notificationType");
        try {
            // Undoes URL encoding, e.g. "Hi%20there+you" becomes "Hi there you"; a malformed
            // escape such as "%zz" throws IllegalArgumentException, which is caught so the body is
            // shown as received.
            body = URLDecoder.decode(body, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        NotificationData notificationData=new NotificationData();
        notificationData.setType(notificationType);
        notificationData.setDisplayBody(body);
        // MESSAGE opens the conversation screen with the full message data attached, and the same
        // object is also broadcast under NOTIFICATION_RECEIVED.
        if ("MESSAGE".equals(notificationType)) {
            intent = new Intent(getApplicationContext(), ConversationsActivity.class);
            notificationData.setMessageId(data.getString("messageId"));
            notificationData.setSenderId(data.getString("senderId"));
            notificationData.setReceiverId(data.getString("receiverId"));
            notificationData.setMessage(data.getString("message"));
            notificationData.setConversationRoomId(data.getString("conversationRoomId"));
            notificationData.setCreatedDate(data.getString("createdDate"));
            notificationData.setProfilePic(data.getString("profilePic"));
            notificationData.setSenderName(data.getString("senderName"));
            notificationData.setOriginal(data.getString("originalImage"));
            notificationData.setThumb(data.getString("thumbnailImage"));
            notificationData.setAudio(data.getString("audio"));
            notificationData.setNotificationId(nId);
            notificationData.setType(notificationType);

            intent.putExtra("NOTIFICATION_DATA",notificationData);
            intent.putExtra("TYPE",notificationType);

            Intent broadcast = new Intent();
            broadcast.putExtra("NOTIFICATION_DATA",notificationData);
            broadcast.setAction("com.app.findmycrush.NOTIFICATION_RECEIVED");
            // setPackage limits the broadcast to receivers in this app's own package.
            broadcast.setPackage(getPackageName());
            sendBroadcast(broadcast);
        }
        else if("NEW_USER".equals(notificationType)){
            intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.putExtra("TYPE",notificationType);
        }
        else if("VISITOR".equals(notificationType)){
            notificationData.setReceiverId(data.getString("receiverId"));
            notificationData.setMessage(data.getString("message"));
            notificationData.setProfilePic(data.getString("profilePic"));
            intent = new Intent(getApplicationContext(), ProfileActivity.class);
            intent.putExtra("TYPE",notificationType);
            // receiverId must be a decimal number: Long.valueOf throws NumberFormatException for a
            // missing or non-numeric value, and the push then shows nothing.
            intent.putExtra("PROFILE_ID",Long.valueOf(data.getString("receiverId")));

            Intent broadcast = new Intent();
            broadcast.putExtra("NOTIFICATION_DATA",notificationData);
            broadcast.setAction("com.app.findmycrush.NOTIFICATION_RECEIVED");
            broadcast.setPackage(getPackageName());
            sendBroadcast(broadcast);
        }
        else{
            // Any other type, including a missing one, falls back to the home screen, with a
            // readable placeholder in TYPE when the type is null.
            intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.putExtra("TYPE",(notificationType==null)?"NO_TYPE for Notification":notificationType);
        }

        // NEW_TASK together with CLEAR_TASK clears the task the target activity belongs to before
        // it starts, so the tapped screen opens as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The notification id as request code gives each notification its own pending intent
        // with its own extras; FLAG_ONE_SHOT means each can be fired only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) nId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // On Android O and later a notification is only shown if its channel exists, which the
        // block below ensures for this id.
        String channelId =getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.smallicon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.profilepic))
                        .setPriority(4)
                        .setDefaults(23)
                        .setContentIntent(pendingIntent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel whose id already exists does not reset settings the user has
            // changed, so running this on each push is harmless.
            NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(CHANNEL_DESC);
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // Values alternate off and on durations in milliseconds: wait 100, vibrate 200, wait
            // 300, vibrate 400, wait 500.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);

        }

        // In the foreground the in-app banner is shown instead of a system notification
        if(isAppForeground(this)){


           // If no banner host is registered, or it has finished, a foreground push shows nothing,
           // though for MESSAGE and VISITOR the broadcast above has already been sent.
           if(ActivityStack.getInstance().getNotificaitonStand() !=null &&
                   !ActivityStack.getInstance().getNotificaitonStand().isFinished()){
               ActivityStack.getInstance().getNotificaitonStand().showNotificaiton(notificationData);

           }

        }else {
            // Uses the same int id as the PendingIntent request code, one pair per push.
            notificationManager.notify((int)nId,notificationBuilder.build());
        }


    }

    /**
     * Asks for this process's own importance, which is foreground only while one of its screens
     * is shown.
     */
    private boolean isAppForeground(Context context) {
        ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object with the calling process's own state, so no
        // process list has to be scanned.
        ActivityManager.getMyMemoryState(appProcess);
        return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }


    /**
     * Fetches the current token asynchronously and sends it through updateDeviceTokenToNullify
     * with the same JSON body as a refresh; a failed fetch returns without a retry.
     */
    public void updateDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if(!task.isSuccessful())
                    return;

                InstanceIdResult idResult=task.getResult();
                String token = idResult.getToken();
                String deviceToken = getupdateDeviceToken(token);

                // MyFcmListenerService.this is needed because plain this here would be the
                // anonymous listener.
                NetworkAccess.updateDeviceTokenToNullify(MyFcmListenerService.this, deviceToken);


            }
        });
    }

    /**
     * The network callbacks are empty, so results and failures of the token calls are not handled
     * by this service.
     */
    @Override
    public void onFinish(Object object, String action) {

    }

    @Override
    public void onFailure(Response response) {

    }

    @Override
    public void onFailure(Response response, String action) {

    }

    @Override
    public void onActivityStart(String action) {

    }
}
