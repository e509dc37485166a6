/*
 * Subscribes the device to each FCM topic in the given array once the task is executed, on a
 * background thread, using each enum constant's name as the topic string.
 */
package com.app.findmycrush.fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Subscribes to the FCM Topics {@link Topics} individually
 * or collectively.
 */
public class SubScribeTopicSyncTask extends AsyncTask<Void,Void,Void> {

    /**
     * Topics to subscribe; a null array makes the task do nothing.
     */
    private Topics[] topics;


    public SubScribeTopicSyncTask(Topics[] topics) {
        this.topics = topics;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        Log.i("TOPIC Subscribed","TEST_FMC_NOT");

        if(topics == null) return null;

        // Each constant is matched and subscribed by its name; null entries match no branch and
        // are skipped, a constant added to Topics without a branch here is ignored, and duplicates
        // repeat the call.
        for (Topics topic : topics) {

            if(topic == Topics.NEW_JOINEE){
                // subscribeToTopic only starts the request; its returned Task is not awaited, so
                // completion or failure is not seen here.
                FirebaseMessaging.getInstance().subscribeToTopic(Topics.NEW_JOINEE.name());
            }
            else if(topic == Topics.SHOW_AD_IMMEDIATE){
                FirebaseMessaging.getInstance().subscribeToTopic(Topics.SHOW_AD_IMMEDIATE.name());
            }
            else if(topic == Topics.UPDATE_APP_ALERT){
                FirebaseMessaging.getInstance().subscribeToTopic(Topics.UPDATE_APP_ALERT.name());
            }
            else if(topic == Topics.UPLOAD_PROFILE_PIC){
                FirebaseMessaging.getInstance().subscribeToTopic(Topics.UPLOAD_PROFILE_PIC.name());
            }
            else if(topic == Topics.VERIFY_MOBILE){
                FirebaseMessaging.getInstance().subscribeToTopic(Topics.VERIFY_MOBILE.name());
            }
        }

        return null;
    }
}
