/*
 * Process-wide registry of live activities, created on the first getInstance call and shared by
 * all callers. Activities add and remove themselves. The registry can finish them all, report
 * whether a main screen lies beneath the newest entry and push notification-count updates to each
 * one. It also holds one notification listener for other code to fetch.
 */
package com.app.findmycrush.components;

import android.app.Activity;

import com.app.findmycrush.activities.AbstractActivity;
import com.app.findmycrush.activities.ConversationsActivity;
import com.app.findmycrush.activities.HomeActivity;
import com.app.findmycrush.activities.MessagesActivity;
import com.app.findmycrush.alerter.IAppNotificationListener;
import com.app.findmycrush.core.FMCDB;

import java.util.ArrayList;

public class ActivityStack {

    private static ActivityStack instance;
    private ArrayList<Activity> activities;

    private IAppNotificationListener notificaitonStand;


    private ActivityStack() {
        activities = new ArrayList<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }


    public IAppNotificationListener getNotificaitonStand() {
        return notificaitonStand;
    }

    public void setNotificaitonStand(IAppNotificationListener notificaitonStand) {
        this.notificaitonStand = notificaitonStand;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes each entry before emptying the list; any exception is swallowed, and the list is
     * then not emptied.
     */
    public void clearList() {
        try {
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
        } catch (Exception exp) {
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);

    }

    /**
     * Skips the last, most recently added entry and returns true if any earlier one is a home,
     * messages or conversations screen; with one or no entries it returns false.
     */
    public boolean hasHomeActivityAvailable() {
        if (activities.size() > 1) {
            for (int i = 0; i < activities.size() - 1; i++) {
                Activity ac = activities.get(i);
                if (ac instanceof HomeActivity) {
                    return true;
                } else if (ac instanceof MessagesActivity) {
                    return true;
                } else if (ac instanceof ConversationsActivity) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only AbstractActivity entries receive the update; others are passed over.
     */
    public void updateNotificaitonCountDetails(FMCDB fmcdb) {
        if (activities.size() > 0) {
            for (Activity activity : activities) {
                if (activity instanceof AbstractActivity)
                    ((AbstractActivity) activity).updateNotificationDetails(fmcdb);

            }
        }
    }
}
