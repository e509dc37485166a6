/*
 * Robolectric tests that drive the home grid, the profile screen and the back-press review prompt
 * against a stub server. Each test seeds users with server.addUser, stores a session for one of
 * them, builds the activity and calls drain() before asserting on the results of network work.
 * HostRedirect.install points requests at a port: port 1 makes the server unreachable, and
 * server.port() restores it. Helpers compute expected ages, search view trees by type and record
 * snackbar texts.
 */
package com.app.findmycrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.app.findmycrush.activities.HomeActivity;
import com.app.findmycrush.activities.MessagesActivity;
import com.app.findmycrush.activities.ProfileActivity;
import com.app.findmycrush.core.Chat;
import com.app.findmycrush.core.FMCDB;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubhost.HostRedirect;
import stubserver.ReplacementServer.User;

/** Browsing the profile grid; viewing another user's profile, chat, report and block. */
public class BrowseTest extends JobTestBase {

    @Test
    public void gridPagesFiltersRefreshesAndOpensAProfile() throws Exception {
        // The signed-in user is seeded first; 41 women plus Bob make the 42 other users the grid
        // pages through.
        storeSession(server.addUser("GOOGLE", "g-0", "Me", "Self", "me@example.com", "MALE", "01-01-1990"));
        for (int i = 1; i <= 41; i++) {
            server.addUser("GOOGLE", "g-" + i, "Ann" + i, "Lee", "ann" + i + "@example.com", "FEMALE", "15-06-2000");
        }
        User bob = server.addUser("GOOGLE", "g-42", "Bob+Jo", "Ray", "bob@example.com", "MALE", "15-06-2000");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drain();
        RecyclerView grid = home.findViewById(R.id.recyclarView);
        assertEquals(20, grid.getAdapter().getItemCount());   // page 0 of 42 others
        // Bob was added last yet appears first, so the grid lists newest first; the '+' in his
        // first name is shown as a space.
        assertEquals("Bob Jo Ray", text(grid.getChildAt(0), R.id.userName));
        // The distance field shows the age from the 15-06-2000 birth date against today's UTC
        // date, then the gender in lower case.
        assertEquals(age(2000, 6, 15) + " , male", text(grid.getChildAt(0), R.id.distance));

        grid.scrollBy(0, 100000);   // to the end: page 1
        drain();
        // Scrolling far past the end loads the next 20 and appends them rather than replacing the
        // list.
        assertEquals(40, grid.getAdapter().getItemCount());
        HostRedirect.install(1);   // the server is out of reach: the refresh fails and the pages stay
        pullToRefresh(home.findViewById(R.id.refreshLayout));
        HostRedirect.install(server.port());
        grid.scrollBy(0, 100000);   // page 2, not page 1 again
        drain();
        // The third page holds only the remaining 2 users: 20 + 20 + 2 = 42.
        assertEquals(42, grid.getAdapter().getItemCount());

        home.findViewById(R.id.filter).performClick();
        // The filter opens a popup window; its ListView is found by searching the popup's content
        // tree by type.
        ListView menu = find((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(null, 0, 0);   // "Male"
        drain();
        // Bob is the only male among the others, so one card is left, and the choice is also
        // stored in FMCDB.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("MALE", new FMCDB(home).getSelectedGender());

        server.addUser("GOOGLE", "g-43", "Cal", "Moe", "cal@example.com", "MALE", "15-06-2000");
        pullToRefresh(home.findViewById(R.id.refreshLayout));
        assertEquals(2, grid.getAdapter().getItemCount());   // page 0 replaced the list
        assertEquals("Cal Moe", text(grid.getChildAt(0), R.id.userName));

        // After Cal was added, index 1 is Bob; his card opens ProfileActivity for a result with
        // his id and request code 201.
        grid.getChildAt(1).findViewById(R.id.card_view).performClick();
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(bob.id, opened.intent.getLongExtra("PROFILE_ID", -1));
        assertEquals(201, opened.requestCode);
    }

    @Test
    public void backAsksForAReviewUntilAnswered() {
        storeSession(server.addUser("GOOGLE", "g-0", "Me", "Self", "me@example.com", "MALE", "01-01-1990"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drain();
        home.onBackPressed();   // stored count 0: the prompt
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Feed Back", ((TextView) review.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        review.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        drain();
        assertTrue(home.isFinishing());
        // "No" adds one, and the Back it then replays through HomeActivity adds another
        assertEquals(2L, new FMCDB(home).getCountOfReview());

        // A stored count of 10 still brings the prompt, as the next Back shows.
        new FMCDB(home).setCountOfReview(10);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drain();
        again.onBackPressed();
        review = (AlertDialog) ShadowDialog.getLatestDialog();
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();   // the review service is not reachable here
        // The positive button stores -1, which stops further prompts even though the review
        // service did not answer, and it keeps the screen open.
        assertEquals(-1L, new FMCDB(again).getCountOfReview());
        assertFalse(again.isFinishing());
        again.onBackPressed();   // no prompt any more
        // No new dialog appeared, so the latest is still the earlier prompt, and Back now finishes
        // directly.
        assertSame(review, ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void profileChatsAndReportBlocksTheUser() throws Exception {
        User me = server.addUser("GOOGLE", "g-0", "Me", "Self", "me@example.com", "MALE", "01-01-1990");
        User ann = server.addUser("FACEBOOK", "f-1", "Ann+Marie", "Lee", "ann@example.com", "FEMALE", "15-06-2000");
        server.addUser("GOOGLE", "g-2", "Bob", "Ray", "bob@example.com", "MALE", "15-06-2000");
        storeSession(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drain();
        RecyclerView grid = home.findViewById(R.id.recyclarView);
        grid.getChildAt(1).findViewById(R.id.card_view).performClick();   // newest first: Bob, Ann
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened.intent).setup().get();
        drain();
        assertEquals("Ann Marie Lee", ((TextView) profile.findViewById(R.id.firstName)).getText().toString());
        // The header shows the age followed by the first letter of the gender.
        assertEquals(age(2000, 6, 15) + ", F", ((TextView) profile.findViewById(R.id.tvAge)).getText().toString());
        assertEquals("Report spam", ((TextView) profile.findViewById(R.id.deleteAccount)).getText().toString());
        // Reading the newest outbox entry assumes nothing else was sent between opening the
        // profile and this check.
        Map<String, Object> visit = server.outbox().get(server.outbox().size() - 1);   // the visit, told to Ann
        assertEquals(ann.id, visit.get("userId"));
        assertEquals("VISITOR", ((Map<?, ?>) visit.get("data")).get("notificationType"));

        profile.findViewById(R.id.chatNow).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), chat.getComponent().getClassName());
        // The Chat parcel's room id must equal the stub server's key for this pair of users.
        assertEquals(server.conversationKey(me.id, ann.id), ((Chat) chat.getParcelableExtra("PARCEL_INFO")).getConversationRoomId());

        // Started before the report click so the confirmation text is captured.
        List<String> said = snackbars(profile);
        profile.findViewById(R.id.deleteAccount).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.reason)).setText("fake profile");
        dialog.findViewById(R.id.reportBlock).performClick();
        drain();
        // Reporting with a reason blocks Ann on the server, confirms with one snackbar and closes
        // the profile.
        assertTrue(server.user(me.id).blocked.contains(ann.id));
        assertEquals(Arrays.asList("User blocked successfully"), said);
        assertTrue(profile.isFinishing());

        said = snackbars(home);
        // The profile's result is handed to home by hand, because Robolectric does not route
        // results between separately built activities.
        shadowOf(home).receiveResult(opened.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        drain();
        assertEquals(1, grid.getAdapter().getItemCount());
        // Home drops Ann's card locally and names her by first name, with '+' shown as a space.
        assertEquals(Arrays.asList("Blocked Ann Marie"), said);
        pullToRefresh(home.findViewById(R.id.refreshLayout));
        assertEquals(1, grid.getAdapter().getItemCount());   // the server leaves her out too
        assertEquals("Bob Ray", text(grid.getChildAt(0), R.id.userName));
    }

    /**
     * Whole years from the birth date to today in UTC; one day before a 25th birthday this gives
     * 24.
     */
    private static String age(int year, int month, int day) {
        return String.valueOf(Period.between(LocalDate.of(year, month, day), LocalDate.now(ZoneOffset.UTC)).getYears());
    }

    /**
     * Depth-first search that returns the first view of the given type, counting the group itself,
     * or null when none matches.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        if (type.isInstance(group)) return type.cast(group);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Records the texts of the snackbars the screen shows from now on (each comes and goes within a drain). */
    private static List<String> snackbars(Activity activity) {
        // A live list that the listener keeps adding to, so callers read it after the actions
        // under test.
        List<String> said = new ArrayList<>();
        ViewGroup.OnHierarchyChangeListener recorder = new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) {
                // Snackbar adds a SnackbarLayout to its parent; the text is read from the nested
                // SnackbarContentLayout at the moment it is added.
                if (child instanceof Snackbar.SnackbarLayout) {
                    said.add(find((ViewGroup) child, SnackbarContentLayout.class).getMessageView().getText().toString());
                }
            }

            @Override public void onChildViewRemoved(View parent, View child) {}
        };
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(recorder);
        // Snackbar attaches to a CoordinatorLayout when it finds one, else to the content frame,
        // so both are watched; the coordinator may be absent.
        CoordinatorLayout coordinator = find((ViewGroup) activity.findViewById(R.id.mainView), CoordinatorLayout.class);
        if (coordinator != null) coordinator.setOnHierarchyChangeListener(recorder);
        return said;
    }
}
