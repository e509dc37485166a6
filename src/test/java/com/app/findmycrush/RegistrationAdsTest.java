/*
 * Exercises the registration screen, and Home's ad and review logic, against the replacement
 * server with no ad, review or update service reachable. Registration is opened from a parcelled
 * sign-in profile. Fields are filled through the real views, the date through the real picker
 * dialog and the location through a last known network fix; register then validates the fields,
 * posts them and stores the returned token. The invalid-field test fixes one field at a time and
 * swaps the host under the image upload to reach its error paths. The ad test starts Home twice so
 * its launch counter reaches the click count the server sets, and it reads the interstitial
 * through reflection.
 */
package com.app.findmycrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.app.findmycrush.activities.AbstractActivity;
import com.app.findmycrush.activities.HomeActivity;
import com.app.findmycrush.activities.RegistrationActivity;
import com.app.findmycrush.core.AuthorizedUser;
import com.app.findmycrush.core.FMCDB;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubhost.HostRedirect;
import stubserver.ReplacementServer;

/** The registration screen; ads, review and update check with no such services here. */
public class RegistrationAdsTest extends JobTestBase {

    @Test
    public void registrationWithEveryFieldValidSignsUpAndGoesHome() throws Exception {
        RegistrationActivity reg = openRegistration();
        // The email field is prefilled from the parcelled profile.
        assertEquals("dee@example.com", ((EditText) reg.findViewById(R.id.emailId)).getText().toString());
        Spinner height = reg.findViewById(R.id.spHeight);
        assertEquals(122, height.getCount());
        ((EditText) reg.findViewById(R.id.phoneNumber)).setText("5551234567");
        reg.findViewById(R.id.female).performClick();
        // DatePicker months are zero-based, so month 2 is March, and the screen shows the date as
        // day-month-year.
        pickDate(reg, 1995, 2, 5);
        assertEquals("05-03-1995", ((TextView) reg.findViewById(R.id.tvdob)).getText().toString());
        height.setSelection(31);
        // Picking an image uploads it at once, and register is blocked until such an upload
        // succeeds.
        pickImage(reg, R.id.profilePic, jpeg("me.jpg"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix's latitude, 12.5, is what the server receives below; coarse location is granted
        // so the screen may read it.
        lastNetworkFix();

        reg.findViewById(R.id.btn_register).performClick();
        drain();
        // The new account is looked up by the login type and id from the parcel built in
        // openRegistration.
        ReplacementServer.User dee = server.userByAccount("FACEBOOK", "fb-30");
        assertEquals("5551234567", dee.phone);
        assertEquals("FEMALE", dee.gender);
        assertEquals("05-03-1995", dee.dob);
        assertEquals(1, dee.pictures.size());
        assertEquals(12.5, dee.latitude, 0);
        assertEquals("Welcome to Find my crush", ShadowToast.getTextOfLatestToast());
        assertEquals(dee.token, new FMCDB(reg).getToken());
        // The move to Home comes after a delay, so the looper clock is pushed 300 ms forward
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(reg.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachInvalidFieldBlocksRegistrationWithItsMessage() throws Exception {
        // With both location permissions denied, the final sign-up carries latitude 0 despite the
        // stored fix.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lastNetworkFix();
        RegistrationActivity reg = openRegistration();
        EditText email = reg.findViewById(R.id.emailId), phone = reg.findViewById(R.id.phoneNumber);
        View register = reg.findViewById(R.id.btn_register);
        // Each click stops at the first failing check, in this order: email, empty phone, phone
        // length, gender, birth date, height, image. Each step fixes one field so the next message
        // shows.
        email.setText("");
        register.performClick();
        assertEquals(reg.getString(R.string.emailerrormsg), email.getError().toString());
        email.setText("dee@example.com");
        register.performClick();
        assertEquals(reg.getString(R.string.phoneerrormsg), phone.getError().toString());
        // Six digits fail the length check; the ten used next pass it.
        phone.setText("555123");
        register.performClick();
        assertEquals(reg.getString(R.string.mobilelengtherrormsg), phone.getError().toString());
        phone.setText("5551234567");
        register.performClick();
        assertEquals(reg.getString(R.string.gendererrormsg), ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.male).performClick();
        register.performClick();
        assertEquals(reg.getString(R.string.doberrormsg), ShadowToast.getTextOfLatestToast());
        // Month 0 is January, and any valid date clears the date check.
        pickDate(reg, 1990, 0, 1);
        register.performClick();
        assertEquals(reg.getString(R.string.spinnerhint), ShadowToast.getTextOfLatestToast());
        ((Spinner) reg.findViewById(R.id.spHeight)).setSelection(40);
        register.performClick();
        assertEquals(reg.getString(R.string.imageerrormsg), ShadowToast.getTextOfLatestToast());
        // A loopback page that answers every path with 200 and an HTML body, so the upload gets a
        // reply it does not expect.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);   // answers with a web page
        page.createContext("/", ex -> { ex.sendResponseHeaders(200, 0); ex.getResponseBody().write("<html>OK</html>".getBytes()); ex.close(); });
        page.start();
        // Points the app's hosts at that page for the next upload; the replacement server's port
        // is restored further down.
        HostRedirect.install(page.getAddress().getPort());
        pickImage(reg, R.id.profilePic, jpeg("me.jpg"));
        // The upload has finished by now, so the page can be stopped at once.
        page.stop(0);
        assertEquals("Unable to upload Image due to an unexpected server reply", ShadowToast.getTextOfLatestToast());
        register.performClick();
        // After a failed upload, register stays blocked with this message.
        assertEquals("An error triggered please choose a different image to upload", ShadowToast.getTextOfLatestToast());
        server.stop();   // the upload fails while the server is unreachable
        pickImage(reg, R.id.profilePic, jpeg("me.jpg"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error : Multipart Form Upload Error"));
        // The field now holds a fresh server on a new port with no users, so the host redirect
        // must follow it.
        server = ReplacementServer.start(0);
        HostRedirect.install(server.port());
        register.performClick();
        assertEquals("An error triggered please choose a different image to upload", ShadowToast.getTextOfLatestToast());
        drain();
        // No sign-up reached the server while the upload was in its failed state.
        assertNull(server.userByAccount("FACEBOOK", "fb-30"));

        // picking again clears the failed upload
        pickImage(reg, R.id.profilePic, jpeg("me.jpg"));
        register.performClick();
        drain();
        assertEquals(0, server.userByAccount("FACEBOOK", "fb-30").latitude, 0);   // location denied
    }

    @Test
    public void adCounterAndServerFlagsDriveInterstitialAndBanner() throws Exception {
        storeSession(server.addUser("GOOGLE", "g-40", "Eve", "Hart", "eve@example.com", "FEMALE", "01-01-1991"));
        // On its next settings refresh the server hands out a click count of 3 and the chat-screen
        // ad flag.
        server.setNoOfClicks(3);
        server.setShowAdOnChatScreen(true);
        HomeActivity first = home();
        // loadAd rises by one per Home start: 2 after the first start, 3 after the second.
        assertEquals(2, first.loadAd);
        assertNull(interstitial(first));   // default count 40
        // The banner stays hidden on this first start; the second start shows it once the flag is
        // stored.
        assertEquals(View.GONE, first.findViewById(R.id.mAdView).getVisibility());
        assertEquals(3L, (long) new FMCDB(first).getCount());   // the refresh stored the server's settings

        HomeActivity second = home();
        assertEquals(3, second.loadAd);
        // 3 now reaches the stored count of 3, so an interstitial is created.
        assertNotNull(interstitial(second));
        assertEquals(View.VISIBLE, second.findViewById(R.id.mAdView).getVisibility());

        // Back asks for a review; "Yes" asks the review service, which fails here; the update check failed too
        second.onBackPressed();
        // Back opens the review prompt instead of leaving the screen.
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        FMCDB db = new FMCDB(second);
        // A failed review request leaves the review count at -1 and the reviewed flag unset; Home
        // neither finishes nor starts anything.
        assertEquals(-1L, db.getCountOfReview());
        assertFalse(db.isReviewed());
        assertFalse(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());

        // Back again leaves; the interstitial that loads only then is not shown
        second.onBackPressed();
        ((InterstitialAd) interstitial(second)).getAdListener().onAdLoaded();
        // onAdLoaded was called by hand because no ad service answers here, and Home still
        // finishes.
        assertTrue(second.isFinishing());
    }

    private RegistrationActivity openRegistration() {
        // The profile a Facebook sign-in hands over, passed under PARCEL_INFO; its id and login
        // type are what userByAccount looks up later.
        AuthorizedUser user = new AuthorizedUser();
        user.setId("fb-30");
        user.setType_of_login("FACEBOOK");
        user.setFirstName("Dee");
        user.setLastName("Park");
        user.setEmail("dee@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("PARCEL_INFO", user);
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        // Lets the screen's start-up work settle before any field is read.
        drain();
        return reg;
    }

    private static void lastNetworkFix() {
        // Only the network provider gets a fix, and only its latitude is set, so longitude stays
        // 0.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.5);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /**
     * Clicks the date field to open the screen's picker, sets the date and presses OK so the
     * screen's listener writes the text; month is zero-based.
     */
    private void pickDate(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.tvdob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drain();
        return home;
    }

    private static Object interstitial(AbstractActivity activity) throws Exception {
        // The field is declared on AbstractActivity, so it is looked up there rather than on the
        // subclass, and private access needs setAccessible. The value comes back as Object, so
        // callers can test it for null without the ad class.
        Field ad = AbstractActivity.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        return ad.get(activity);
    }
}
