/*
 * Contract for a component that displays notification data and reports whether it has finished.
 */
package com.app.findmycrush.alerter;

import com.app.findmycrush.core.NotificationData;

public interface IAppNotificationListener {

    void showNotificaiton(NotificationData notificationData);
    boolean isFinished();
}
