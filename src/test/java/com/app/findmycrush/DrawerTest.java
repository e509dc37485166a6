package com.app.findmycrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.app.findmycrush.activities.ConversationsActivity;
import com.app.findmycrush.activities.HomeActivity;
import com.app.findmycrush.activities.LoginActivity;
import com.app.findmycrush.activities.ProfileActivity;
import com.app.findmycrush.activities.VisitorsActivity;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.drawerbehavior.AdvanceDrawerLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubhost.HostRedirect;
import stubserver.ReplacementServer.User;

/** Profile visitors, with the drawer and toolbar counters; the drawer menu and toolbar shortcuts. */
public class DrawerTest extends JobTestBase {

    @Test
    public void visitorsListNewestFirstWithCountsPagingAndRowClick() throws Exception {
        User me = server.addUser("GOOGLE", "g-0", "Me", "Self", "me@example.com", "MALE", "01-01-1990");
        storeSession(me);
        // The app is pointed at a server whose reply is cut short. The finally block restores the
        // stub server even if an assertion fails, so later tests reach it.
        try (ServerSocket breaking = breakingServer()) {
            HostRedirect.install(breaking.getLocalPort());
            VisitorsActivity broken = Robolectric.buildActivity(VisitorsActivity.class).setup().get();
            drain();
            assertEquals(View.GONE, broken.findViewById(R.id.noVisitors).getVisibility());   // a failure, not "no visitors"
        } finally {
            HostRedirect.install(server.port());
        }
        VisitorsActivity none = Robolectric.buildActivity(VisitorsActivity.class).setup().get();
        drain();
        assertEquals(View.VISIBLE, none.findViewById(R.id.noVisitors).getVisibility());

        User last = null;
        // Eleven visitors are one more than the ten a page holds, so a second page exists.
        for (int i = 1; i <= 11; i++) {   // eleven other users open my profile, then the last one writes
            // Only the eleventh visitor gets the stray %, which makes her row easy to find and
            // tests that the text is not decoded.
            last = server.addUser("GOOGLE", "g-" + i, "Vic" + i, i == 11 ? "Lee%" : "Lee", "vic" + i + "@example.com", "FEMALE", "15-06-2000");
            assertEquals(200, asUser(last, "GET", "v2/users/" + me.id, null));
        }
        // This one message from the last visitor is the single unread message counted below.
        assertEquals(201, asUser(last, "POST", "v1/conversations/" + server.conversationKey(me.id, last.id) + "/messages", "{\"message\":\"Hi\"}"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drain();
        assertEquals(1, new FMCDB(home).getUnReadCount());   // what the toolbar badge shows
        assertEquals("11", text(menuRow(home, "Visitors"), R.id.nfcount));

        menuRow(home, "Visitors").performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(VisitorsActivity.class.getName(), opened.getComponent().getClassName());
        VisitorsActivity visitors = Robolectric.buildActivity(VisitorsActivity.class, opened).setup().get();
        drain();
        RecyclerView rows = visitors.findViewById(R.id.visitorsRecyclerView);
        // The first page holds ten rows, the newest visitor first.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("Vic11 Lee%", text(rows.getChildAt(0), R.id.tv_viewerName));   // a stray % is kept as it is
        assertEquals(View.GONE, visitors.findViewById(R.id.noVisitors).getVisibility());
        // Opening the visitors screen marks them seen, so the drawer counter goes away.
        assertEquals(View.GONE, menuRow(visitors, "Visitors").findViewById(R.id.nfcount).getVisibility());   // now seen
        rows.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent profile = shadowOf(visitors).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(last.id, profile.getLongExtra("PROFILE_ID", -1));

        // Scrolling far past the end reaches the last row, which loads the next page.
        rows.scrollBy(0, 100000);   // to the end: page 1
        drain();
        assertEquals(11, rows.getAdapter().getItemCount());
        pullToRefresh(visitors.findViewById(R.id.visitorsRefreshLayout));
        assertEquals(10, rows.getAdapter().getItemCount());   // page 0 replaced the list
    }

    @Test
    public void drawerMenuAndToolbarShortcuts() throws Exception {
        User me = server.addUser("GOOGLE", "g-0", "Me", "Self", "me@example.com", "MALE", "01-01-1990");
        storeSession(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drain();
        AdvanceDrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.drawerButton).performClick();
        // The drawer slides rather than jumping, so its frames must run before its state is read.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.drawerButton).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        home.findViewById(R.id.conversation).performClick();
        assertEquals(ConversationsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.profile).performClick();
        Intent own = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), own.getComponent().getClassName());
        // No profile id means the screen shows the signed-in user's own profile.
        assertFalse(own.hasExtra("PROFILE_ID"));

        menuRow(home, "Profile").performClick();
        own = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), own.getComponent().getClassName());
        assertFalse(own.hasExtra("PROFILE_ID"));
        menuRow(home, "Share").performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Find My Crush - Free Online dating application"));

        menuRow(home, "Home").performClick();
        assertTrue(home.isFinishing());   // the stack is cleared
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        HomeActivity fresh = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        drain();

        menuRow(fresh, "Logout").performClick();
        drain();
        assertNull(server.user(me.id).token);   // the server revoked it
        // The local token is emptied as well, so the next start asks for a login.
        assertEquals("", new FMCDB(fresh).getToken());
        assertTrue(fresh.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
    }

    /** A server whose every reply breaks off before the body it announces is complete. */
    private static ServerSocket breakingServer() throws IOException {
        // Port 0 takes any free port; binding to loopback keeps the server local to this machine.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket c = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    // The request headers are read up to the blank line, so the client has
                    // finished sending before the reply starts.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                    // The reply announces 100 bytes but sends far fewer. Closing the socket at the
                    // end of the try then breaks the body off mid-read.
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"total\":1,".getBytes());
                } catch (IOException closed) {
                }
            }
        });
        // A daemon thread cannot keep the test JVM alive after the tests end.
        accept.setDaemon(true);
        accept.start();
        return socket;
    }

    /** Runs the drawer's slide to its end: the frames a device draws, each moving the drawer on. */
    private static void settle(AdvanceDrawerLayout drawer) {
        // Sixty frames of 16 ms is about one second at 60 fps. Each computeScroll() moves the
        // drawer one frame's worth.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The drawer's menu row with that name. */
    private static View menuRow(Activity activity, String name) {
        // Only rows that are laid out are children, so a row scrolled out of view is reported as
        // missing.
        RecyclerView menu = activity.findViewById(R.id.menu_items);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (name.equals(text(menu.getChildAt(i), R.id.menuItem))) return menu.getChildAt(i);
        }
        throw new AssertionError("no menu row " + name);
    }
}
