/*
 * Unsubscribes the device from each FCM topic in the given array once the task is executed, on a
 * background thread, using each enum constant's name as the topic string.
 */
package com.app.findmycrush.fcm;

import android.os.AsyncTask;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Un-Subscribes to the FCM Topics {@link Topics} individually
 * or collectively.
 */
public class UnSubScribeTopicAsyncTask extends AsyncTask<Void,Void,Void> {

    /**
     * Topics to leave; a null array makes the task do nothing.
     */
    private Topics[] topics;


    public UnSubScribeTopicAsyncTask(Topics[] topics) {
        this.topics = topics;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        if(topics == null) return null;

        // Each constant is matched and unsubscribed by its name; null entries match no branch and
        // are skipped, a constant added to Topics without a branch here is ignored, and duplicates
        // repeat the call.
        for (Topics topic : topics) {

            if(topic == Topics.NEW_JOINEE){
                // unsubscribeFromTopic only starts the request; its returned Task is not awaited,
                // so the result is not seen here.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Topics.NEW_JOINEE.name());
            }
            else if(topic == Topics.SHOW_AD_IMMEDIATE){
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Topics.SHOW_AD_IMMEDIATE.name());
            }
            else if(topic == Topics.UPDATE_APP_ALERT){
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Topics.UPDATE_APP_ALERT.name());
            }
            else if(topic == Topics.UPLOAD_PROFILE_PIC){
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Topics.UPLOAD_PROFILE_PIC.name());
            }
            else if(topic == Topics.VERIFY_MOBILE){
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Topics.VERIFY_MOBILE.name());
            }
        }

        return null;
    }



}
