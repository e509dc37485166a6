/*
 * Robolectric tests of the chat between two users made on the stub server. The signed-in user's
 * session is stored for the app, while the other user acts from his own device through send() and
 * through pushes taken from the server's outbox. Robolectric starts no activity by itself, so each
 * test builds the next screen from the intent the previous one started, and calls drain() after
 * each action before asserting. Assertions compare what the server stored (form-encoded text,
 * receiver, read flag) with the decoded text the screens show.
 */
package com.app.findmycrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.app.findmycrush.activities.ConversationsActivity;
import com.app.findmycrush.activities.MessagesActivity;
import com.app.findmycrush.activities.ProfileActivity;
import java.time.Instant;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import stubserver.ReplacementServer.Message;
import stubserver.ReplacementServer.User;

/** The conversations list and the chat, each with two users. */
public class ChatTest extends JobTestBase {

    @Test
    public void chatSendsTextHiAndImageThatTheOtherUserGetsUnread() throws Exception {
        // Ann is the signed-in user throughout, and Bob is the other party, so every stored
        // message must name Bob as receiver.
        User ann = server.addUser("GOOGLE", "g-ann", "Ann", "Lee", "ann@x.example", "FEMALE", "1-1-1995");
        User bob = server.addUser("GOOGLE", "g-bob", "Bob", "Ray", "bob@x.example", "MALE", "1-1-1993");
        storeSession(ann);
        MessagesActivity chat = chatFromProfileOf(bob);
        String key = server.conversationKey(ann.id, bob.id);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.no_messages_view).getVisibility());

        // Tapping send with an empty field must only show the prompt and must post nothing to the
        // server.
        chat.findViewById(R.id.sendMessage).performClick();
        drain();
        assertTrue(shows(chat, "Please enter message to send"));
        assertTrue(server.messages(key).isEmpty());

        ((EditText) chat.findViewById(R.id.message)).setText("Hello Bob & co");
        chat.findViewById(R.id.sendMessage).performClick();
        ((EditText) chat.findViewById(R.id.message)).setText("Draft");   // typed before the reply
        drain();
        // The hi button posts its own message, stored as "Hi" in second place.
        chat.findViewById(R.id.hibutton).performClick();
        drain();
        chat.findViewById(R.id.sendImage).performClick();   // the storage permission dialog is dismissed
        // With empty permission and result arrays, the app must hide its loader and show the
        // settings hint instead of opening the picker.
        chat.onRequestPermissionsResult(200, new String[0], new int[0]);
        drain();
        assertFalse(chat.getLoader().isShowing());
        assertTrue(shows(chat, "Unable to open the Image picker Please enable permission in app settings."));
        // pickImage grants storage first, so this second attempt reaches the picker and uploads
        // the JPEG as the third message.
        pickImage(chat, R.id.sendImage, jpeg("pic.jpg"));
        // The server must hold all three messages within the given bound.
        assertTrue(until(() -> server.messages(key).size() == 3, 10_000));

        List<Message> stored = server.messages(key);
        // The app sends text form-encoded: spaces become "+" and "&" becomes "%26", and the server
        // keeps it that way.
        assertEquals("Hello+Bob+%26+co", stored.get(0).text);
        assertEquals("Hi", stored.get(1).text);
        assertNotNull(stored.get(2).image);
        for (Message m : stored) {
            assertEquals(bob.id, m.receiverId);
            // No message is read yet, because only Bob's opening of the chat would mark them.
            assertFalse(m.read);
        }
        assertEquals(View.GONE, chat.findViewById(R.id.no_messages_view).getVisibility());
        RecyclerView list = chat.findViewById(R.id.messageRecylcer);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(shows(chat, "Hi"));   // the newest is in view
        // The list opens scrolled to the newest message, and shows() only finds rows that are laid
        // out, so the oldest message must be scrolled into view.
        list.scrollToPosition(0);
        drain();
        assertTrue(shows(chat, "Hello Bob & co"));
        assertEquals("Draft", text(chat.getWindow().getDecorView(), R.id.message));
    }

    @Test
    public void conversationsShowTheOtherUsersMessageUnreadUntilOpened() throws Exception {
        User ann = server.addUser("GOOGLE", "g-ann", "Ann", "Lee", "ann@x.example", "FEMALE", "1-1-1995");
        User bob = server.addUser("GOOGLE", "g-bob", "Bob", "Ray", "bob@x.example", "MALE", "1-1-1993");
        User cy = server.addUser("GOOGLE", "g-cy", "Cy", "Tan", "cy@x.example", "MALE", "1-1-1992");
        // Cy writes first, so his conversation is older than Bob's; "100%" is sent raw, without
        // encoding.
        send(cy, ann, "100%");
        String key = send(bob, ann, "Hello+Ann");
        send(bob, ann, "How+are+you%3F");
        storeSession(ann);
        // With no PROFILE_ID extra, the profile screen opens on the signed-in user's own profile,
        // which has the conversations button.
        ProfileActivity start = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        drain();
        start.findViewById(R.id.conversation).performClick();
        ActivityController<ConversationsActivity> screen = Robolectric.buildActivity(ConversationsActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        ConversationsActivity list = screen.get();
        drain();
        // Bob's conversation holds the latest message, so it is the first row and Cy's is the
        // second.
        View row = row(list, 0);
        assertEquals("Bob", text(row, R.id.userName));
        assertEquals("How are you?", text(row, R.id.latestMessage));
        // The count shows Bob's two unread messages.
        assertEquals("2", text(row, R.id.messageCount));
        assertEquals("100%", text(row(list, 1), R.id.latestMessage));   // a stray % is kept as it is

        row.performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // The list is paused and stopped as it would be when the chat covers it, so that restart()
        // and resume() later run its reload.
        screen.pause().stop();
        MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class, open.intent).setup().get();
        drain();
        assertTrue(shows(chat, "Hello Ann"));
        assertTrue(shows(chat, "How are you?"));
        // Opening the chat must mark every one of Bob's messages as read on the server.
        assertTrue(server.messages(key).stream().allMatch(m -> m.read));

        chat.onBackPressed();
        // The chat's result is handed back by hand, since Robolectric does not return it to the
        // list.
        shadowOf(list).receiveResult(open.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        screen.restart().resume();   // back on the list, which reloads from the server
        drain();
        // After the reload the row has no unread messages, so its count view is gone.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.messageCount).getVisibility());
    }

    @Test
    public void chatPagesInOlderMessagesAtTheTopAndAppendsAPushedOne() throws Exception {
        User ann = server.addUser("GOOGLE", "g-ann", "Ann", "Lee", "ann@x.example", "FEMALE", "1-1-1995");
        User bob = server.addUser("GOOGLE", "g-bob", "Bob", "Ray", "bob@x.example", "MALE", "1-1-1993");
        send(bob, ann, "Oldest");
        long second = Instant.now().getEpochSecond();
        // Waiting for the epoch second to change gives "Oldest" an earlier timestamp than the
        // twenty messages after it, so it falls on the older page.
        assertTrue(until(() -> Instant.now().getEpochSecond() > second, 2_000));   // the next page starts a second later
        for (int i = 1; i <= 20; i++) send(bob, ann, "Message+" + i);
        storeSession(ann);
        MessagesActivity chat = chatFromProfileOf(bob);
        RecyclerView list = chat.findViewById(R.id.messageRecylcer);
        // The first load shows the twenty newest messages; "Oldest" is not among them.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(shows(chat, "Message 20"));   // newest last, in view

        // Reaching the top makes the chat load the older page, which adds "Oldest" for 21 items.
        list.scrollToPosition(0);
        drain();
        assertEquals(21, list.getAdapter().getItemCount());
        // The older message is inserted above the old top row, so the list must be scrolled to
        // position 0 again for it to be laid out.
        list.scrollToPosition(0);
        drain();
        assertTrue(shows(chat, "Oldest"));

        send(bob, ann, "Still+there%3F");
        // The push for this newest message is the last one queued, and handing it to the app's FCM
        // service should append it to the open chat as item 22.
        deliver(server.outbox().get(server.outbox().size() - 1));
        drain();
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(shows(chat, "Still there?"));
    }

    // ---- helpers ----

    private View row(ConversationsActivity list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // drain() first and ask only for rows on screen.
        RecyclerView recycler = list.findViewById(R.id.conversationsRecycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The signed-in user opens the other user's profile and taps "Chat now". */
    private MessagesActivity chatFromProfileOf(User other) {
        // The PROFILE_ID extra opens the other user's profile rather than the signed-in user's
        // own.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("PROFILE_ID", other.id)).setup().get();
        drain();
        profile.findViewById(R.id.chatNow).performClick();
        // The intent started by "Chat now" is replayed into a freshly built chat, which then loads
        // the conversation.
        MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        drain();
        return chat;
    }
}
