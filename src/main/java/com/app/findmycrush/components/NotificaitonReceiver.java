/*
 * Broadcast receiver whose onReceive does nothing, so every broadcast it receives is ignored.
 */
package com.app.findmycrush.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificaitonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
