/*
 * Drives push payloads from the replacement server's outbox into the app and checks what each one
 * changes: the in-app banner and where tapping it leads, the unread and unviewed counters, the
 * open conversation list, system notifications while the process is in the background, and the
 * stored push token. Each test adds users on the server, stores the receiver's session and opens a
 * screen. A server action then queues pushes, and the test hands chosen outbox entries to deliver.
 * drain runs the queued background tasks and main-looper work, so assertions see the settled
 * screen. last, type and banner pick the newest push, read its type and find the banner view.
 */
package com.app.findmycrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.app.findmycrush.activities.ConversationsActivity;
import com.app.findmycrush.activities.HomeActivity;
import com.app.findmycrush.activities.MessagesActivity;
import com.app.findmycrush.activities.ProfileActivity;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.NotificationData;
import com.app.findmycrush.fcm.MyFcmListenerService;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.ReplacementServer.User;

/** Push messages (banner, badge, live lists, system notification) and the push token. */
public class PushTest extends JobTestBase {

    @Test
    public void messagePushOnAScreenShowsTheBannerRaisesTheBadgeAndOpensTheChat() throws Exception {
        User ann = server.addUser("GOOGLE", "g-ann", "Ann", "Lee", "ann@x.example", "FEMALE", "1-1-1995");
        User bob = server.addUser("GOOGLE", "g-bob", "Bob", "Ray", "bob@x.example", "MALE", "1-1-1993");
        // Ann's session makes every screen below act as the receiver of Bob's pushes.
        storeSession(ann);
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        // Lets the list's first load finish, so the empty state is checked after that load and not
        // before it.
        drain();
        assertTrue(shows(list, "No conversations yet"));

        // Message text is sent form-encoded, with "+" standing for a space, so "Hello+Ann" shows
        // as "Hello Ann".
        send(bob, ann, "Hello+Ann");
        // send queues a visit push and then a message push, so the newest entry for Ann is the
        // message.
        deliver(last(ann));
        drain();
        assertTrue(shows(list, "Bob: Hello Ann"));
        // One delivered message leaves an unread count of one in the local database.
        assertEquals(1, new FMCDB(list).getUnReadCount());
        assertTrue(shows(list, "Bob"));   // the list reloaded on the broadcast

        send(bob, ann, "How+are+you%3F");   // the row shown is updated in place, with no reload
        deliver(last(ann));
        // Only the main looper is idled here, not drain, so no background reload can run and the
        // new text must come from the in-place row update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("How are you?", text(list.getWindow().getDecorView(), R.id.latestMessage));
        // Both of Bob's messages are unread now, so the row's count reads 2.
        assertEquals("2", text(list.getWindow().getDecorView(), R.id.messageCount));

        banner(list).performClick();
        // Building MessagesActivity from the Intent the banner started gives it the same extras
        // the banner put there.
        MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        drain();
        assertTrue(shows(chat, "Hello Ann"));
    }

    @Test
    public void visitorPushOpensTheVisitorAndOtherPushesOpenHome() throws Exception {
        User ann = server.addUser("GOOGLE", "g-ann", "Ann", "Lee", "ann@x.example", "FEMALE", "1-1-1995");
        User bob = server.addUser("GOOGLE", "g-bob", "Bob", "Ray", "bob@x.example", "MALE", "1-1-1993");
        storeSession(ann);
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        drain();
        send(bob, ann, "Hi");   // a visit, then a message
        // The visit push is picked by its type instead of with last, because the message push is
        // queued after it.
        deliver(server.outbox().stream().filter(e -> "VISITOR".equals(type(e))).findFirst().get());
        drain();
        assertTrue(shows(screen, "Bob visited your profile"));
        assertEquals(1, new FMCDB(screen).getUnViewedUsersCount());
        banner(screen).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        // The -1 default makes a missing PROFILE_ID fail instead of matching by chance.
        assertEquals(bob.id, open.getLongExtra("PROFILE_ID", -1));

        // A hand-built payload, not one from the server, so only its NEW_USER type decides the
        // target.
        deliver(Map.of("body", "New+people+near+you", "data", Map.of("notificationType", "NEW_USER")));
        drain();
        banner(screen).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        deliver(Map.of("body", "Hello", "data", Map.of("title", "News")));   // a push with no type opens home
        drain();
        banner(screen).performClick();
        // With no push type, the TYPE extra carries this fixed marker text instead.
        assertEquals("NO_TYPE for Notification", shadowOf(screen).getNextStartedActivity().getStringExtra("TYPE"));
    }

    @Test
    public void pushWhileInTheBackgroundPostsASystemNotification() throws Exception {
        User ann = server.addUser("GOOGLE", "g-ann", "Ann", "Lee", "ann@x.example", "FEMALE", "1-1-1995");
        User bob = server.addUser("GOOGLE", "g-bob", "Bob", "Ray", "bob@x.example", "MALE", "1-1-1993");
        Context app = RuntimeEnvironment.getApplication();
        // the app's own task is still listed, but its process is in the background
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        own.topActivity = new ComponentName(app, HomeActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The process entry must carry this process's pid to be taken as the app's own;
        // IMPORTANCE_CACHED then marks it as not in the foreground.
        process.pid = android.os.Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Both lists are set on the shadow so the app reads these entries instead of Robolectric's
        // defaults.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(own));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // send returns the conversation id, used below to post a second message into the same
        // room.
        String room = send(bob, ann, "Hello+Ann");

        for (Map<String, Object> push : server.outbox()) deliver(push);   // VISITOR, then MESSAGE
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One system notification per push: the visit and the message.
        assertEquals(2, posted.size());
        // The message notification is found by its text rather than by index, so the test does not
        // depend on posting order.
        Notification message = posted.stream().filter(n -> "Bob: Hello Ann".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        assertEquals(app.getString(R.string.default_notification_channel_id), message.getChannelId());
        assertEquals(app.getString(R.string.app_name), message.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(ConversationsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("MESSAGE", tap.getStringExtra("TYPE"));
        // The visitor notification is whichever of the two is not the message: index 1 if the
        // message sits at 0, else 0.
        Intent visitorTap = shadowOf(posted.get(posted.indexOf(message) == 0 ? 1 : 0).contentIntent).getSavedIntent();
        assertEquals(ProfileActivity.class.getName(), visitorTap.getComponent().getClassName());
        assertEquals(bob.id, visitorTap.getLongExtra("PROFILE_ID", -1));

        // a second message before the first is tapped: each notification opens its own message;
        // a stray % in the text is kept as it is
        assertEquals(201, asUser(bob, "POST", "v1/conversations/" + room + "/messages", "{\"message\":\"100%\"}"));
        // The newest outbox entry is the push for the "100%" message.
        deliver(last(ann));
        posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The text is matched in its still-encoded form, while the NotificationData in the tap
        // Intent holds the plain "100%", so this notification's PendingIntent carries its own data
        // rather than the first message's.
        Intent second = shadowOf(posted.stream().filter(n -> "Bob%3A+100%".equals(n.extras.getString(Notification.EXTRA_TEXT)))
                .findFirst().get().contentIntent).getSavedIntent();
        assertEquals("100%", ((NotificationData) second.getParcelableExtra("NOTIFICATION_DATA")).getMessage());
    }

    @Test
    public void newTokenIsStoredForTheSignedInUser() {
        User ann = server.addUser("GOOGLE", "g-ann", "Ann", "Lee", "ann@x.example", "FEMALE", "1-1-1995");
        storeSession(ann);
        // The service is created and onNewToken is called on it directly, as on a token refresh.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("fcm-token-1");
        drain();
        // The new token reaches the server as Ann's device token.
        assertEquals("fcm-token-1", server.user(ann.id).deviceToken);

        // Home asks FirebaseInstanceId for the token on create: without Play services that fails, so it sends nothing
        Robolectric.buildActivity(HomeActivity.class).setup();
        drain();
        // Ann's token on the server is unchanged after Home starts.
        assertEquals("fcm-token-1", server.user(ann.id).deviceToken);
    }

    /**
     * Returns the newest outbox entry and fails the test unless it is addressed to the given user;
     * an empty outbox throws IndexOutOfBoundsException from get(-1).
     */
    private Map<String, Object> last(User to) {
        List<Map<String, Object>> outbox = server.outbox();
        Map<String, Object> push = outbox.get(outbox.size() - 1);
        assertEquals(to.id, push.get("userId"));
        return push;
    }

    @SuppressWarnings("unchecked")
    private static String type(Map<String, Object> push) {
        // A push with no data map throws NullPointerException here; a data map without
        // notificationType yields null.
        return ((Map<String, String>) push.get("data")).get("notificationType");
    }

    /** The in-app banner: the view the alert adds last to the window's decor. */
    private static View banner(Activity screen) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // ViewGroup.getChildAt returns null when the decor has no children, so a click on the
        // result then fails with NullPointerException.
        return decor.getChildAt(decor.getChildCount() - 1);
    }
}
