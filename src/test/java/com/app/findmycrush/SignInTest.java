/*
 * Covers what LoginActivity does at start and after a sign-in, against the replacement server.
 * Without a stored session it shows both sign-in buttons. With one it goes to Home, or first asks
 * the server when the stored gender is unknown. Notification extras send it straight to the screen
 * they name. Google sign-in feeds a built account back through onActivityResult and Facebook
 * sign-in feeds a built token result; both end with the account on the server and its token stored
 * locally. A missing gender or birth date brings up a sheet fragment that saves only once both are
 * chosen.
 */
package com.app.findmycrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.app.findmycrush.activities.ConversationsActivity;
import com.app.findmycrush.activities.HomeActivity;
import com.app.findmycrush.activities.LoginActivity;
import com.app.findmycrush.activities.ProfileActivity;
import com.app.findmycrush.activities.ProfilePicCaptureActivity;
import com.app.findmycrush.core.FMCDB;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.FacebookLoginResults;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubhost.AppHost;
import stubserver.ReplacementServer;

/** Start, session restore, sign in with Google or Facebook, gender and birth date. */
public class SignInTest extends AppHost {

    @Test
    public void startWithoutSessionShowsBothSignInButtons() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        drain();
        assertEquals(View.VISIBLE, login.findViewById(R.id.google_login_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.fb_login_button).getVisibility());
        // Without a session the screen waits for a sign-in and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedSessionGoesHomeOrAsksTheServerFirst() {
        // Ann's stored gender is FEMALE, so no server check is needed.
        storeSession(server.addUser("GOOGLE", "g-1", "Ann", "Lee", "ann@example.com", "FEMALE", "01-02-1990"));
        LoginActivity login = launchLogin(new Intent());
        assertTrue(login.isFinishing());
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home opened with that Intent stays open, so it accepts the stored session.
        assertFalse(Robolectric.buildActivity(HomeActivity.class, home).setup().get().isFinishing());

        // stored gender "null": v2/me decides; the server now knows her gender, so Home
        ReplacementServer.User bob = server.addUser("GOOGLE", "g-2", "Bob", "Ray", "bob@example.com", null, null);
        // storeSession writes String.valueOf(null), the text "null", as the gender.
        storeSession(bob);
        // Set after the session is stored, so only the server's answer can supply the gender.
        bob.gender = "MALE";
        login = launchLogin(new Intent());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        bob.gender = null;
        login = launchLogin(new Intent());
        // With no gender on the server either, Login stays and shows the gender sheet.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(sheet(login).getDialog().isShowing());
    }

    @Test
    public void notificationExtrasOpenTheScreenTheyPointTo() {
        // No session is stored here; the extras alone choose the target, and receiverId "7"
        // becomes the long PROFILE_ID 7.
        LoginActivity login = launchLogin(new Intent().putExtra("notificationType", "VISITOR").putExtra("receiverId", "7"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7L, next.getLongExtra("PROFILE_ID", 0));
        assertTrue(login.isFinishing());
        login = launchLogin(new Intent().putExtra("notificationType", "MESSAGE").putExtra("message", "hi"));
        assertEquals(ConversationsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login = launchLogin(new Intent().putExtra("notificationType", "NEW_USER"));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleSignInSignsUpOrWelcomesBack() throws Exception {
        // A new account: the server creates Gina from the Google profile.
        LoginActivity login = signInWithGoogle("g-10", "gina@example.com", "Gina", "Moss");
        ReplacementServer.User gina = server.userByAccount("GOOGLE", "g-10");
        assertEquals("gina@example.com", gina.email);
        assertNull(gina.gender);   // the People call fails here: no gender, no birth date
        // Without a gender the sheet opens instead of any next screen.
        assertTrue(sheet(login).getDialog().isShowing());

        // Hugo already exists with a gender and birth date but no picture.
        ReplacementServer.User hugo = server.addUser("GOOGLE", "g-11", "Hugo", "Ross", "hugo@example.com", "MALE", "01-01-1990");
        login = signInWithGoogle("g-11", "hugo@example.com", "Hugo", "Ross");
        // A user with no picture is sent to picture capture.
        assertEquals(ProfilePicCaptureActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // One picture entry on the server is enough to go Home.
        hugo.pictures.add(new String[]{"media/o/1.jpg", "media/t/1.jpg"});
        login = signInWithGoogle("g-11", "hugo@example.com", "Hugo", "Ross");
        assertEquals("Welcome back Hugo", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Hugo's server token is stored locally.
        assertEquals(hugo.token, new FMCDB(login).getToken());
    }

    @Test
    public void facebookSignInUsesTheGraphProfile() {
        LoginActivity login = launchLogin(new Intent());
        View button = login.findViewById(R.id.fb_login_button);
        button.performClick();
        // The button stays disabled while a login is in flight.
        assertFalse(button.isEnabled());
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(64206, started.requestCode);
        // A cancelled result enables the button again.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        drain();
        assertTrue(button.isEnabled());

        // The server answers the Graph profile request for this token with these details.
        server.registerGraphAccount("fb-token-1", "fb-1", "Fay", "Berg", "fay@example.com");
        button.performClick();
        started = shadowOf(login).getNextStartedActivityForResult();
        // The token string and user id match the registered account, so the profile request
        // resolves to Fay.
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-1",
                Arrays.asList("public_profile", "email"), null, null, null, null, null, null);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, FacebookLoginResults.success(started.intent, token));
        // The sign-in completes on threads that drain does not run, so the test polls for up to 10
        // s until the account exists and the sheet is added.
        assertTrue(until(() -> server.userByAccount("FACEBOOK", "fb-1") != null && sheet(login) != null, 10000));
        ReplacementServer.User fay = server.userByAccount("FACEBOOK", "fb-1");
        assertEquals("Fay", fay.firstName);
        assertEquals("fay@example.com", fay.email);
        // Fay's server token is stored locally.
        assertEquals(fay.token, new FMCDB(login).getToken());
    }

    @Test
    public void genderSheetSavesOnlyAGenderWithADate() {
        ReplacementServer.User cai = server.addUser("GOOGLE", "g-20", "Cai", "Wen", "cai@example.com", null, null);
        storeSession(cai);
        LoginActivity login = launchLogin(new Intent());
        View sheet = sheet(login).getView();
        // Gender is checked before the date.
        sheet.findViewById(R.id.saveInformation).performClick();
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.male).performClick();
        sheet.findViewById(R.id.saveInformation).performClick();
        assertEquals("Please select date of birth", ShadowToast.getTextOfLatestToast());
        drain();
        // Neither failed save reached the server.
        assertNull(cai.gender);

        sheet.findViewById(R.id.chooseDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // May is month 4, so the field shows 15-05-2000.
        picker.updateDate(2000, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("15-05-2000", ((TextView) sheet.findViewById(R.id.chooseDate)).getText().toString());
        sheet.findViewById(R.id.saveInformation).performClick();
        drain();
        assertEquals("MALE", cai.gender);
        assertEquals("15-05-2000", cai.dob);
        // Cai has no picture, so saving the sheet leads to picture capture.
        assertEquals(ProfilePicCaptureActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private LoginActivity launchLogin(Intent intent) {
        // drain after setup lets the start-up routing and its server calls finish before the
        // caller checks them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        drain();
        return login;
    }

    private static DialogFragment sheet(LoginActivity login) {
        // Returns null while no sheet has been added, which the Facebook test's until loop relies
        // on.
        return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("bptagInfo");
    }

    private LoginActivity signInWithGoogle(String id, String email, String first, String last) throws Exception {
        // Clearing the stored session makes Login show its buttons rather than route on its own.
        new FMCDB(RuntimeEnvironment.getApplication()).clearData();   // signed out
        LoginActivity login = launchLogin(new Intent());
        login.findViewById(R.id.google_login_button).performClick();
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The result is handed back under the same request code the screen used to start Google's
        // account picker.
        assertEquals(4404, started.requestCode);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, googleSignInResult(id, email, first, last));
        drain();
        // Every sign-in must leave the account on the server, whether it is new or existing.
        assertNotNull(server.userByAccount("GOOGLE", id));
        return login;
    }
}
