/*
 * Robolectric tests of the profile screens against the stub server: taking the first picture,
 * editing fields, the user's own profile, and the picture viewer. signedIn() makes the user,
 * stores the session and grants storage access, and it must run before any screen opens. open()
 * builds a screen and records, in the shared seen set, every text shown at each layout pass, so
 * that snackbars which vanish within one drain() can still be asserted. next() rebuilds the screen
 * the previous one started, and the assertions check the server's User fields against the texts on
 * screen.
 */
package com.app.findmycrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.app.findmycrush.activities.EditProfileActivity;
import com.app.findmycrush.activities.HomeActivity;
import com.app.findmycrush.activities.LoginActivity;
import com.app.findmycrush.activities.ProfileActivity;
import com.app.findmycrush.activities.ProfilePicCaptureActivity;
import com.app.findmycrush.activities.ViewProfilePicActivity;
import com.app.findmycrush.core.FMCDB;
import com.nguyenhoanglam.imagepicker.model.Image;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import stubserver.ReplacementServer.User;

/** First picture, edit profile, own profile, picture viewer. */
public class ProfileTest extends JobTestBase {

    private User signedIn() {
        User me = server.addUser("GOOGLE", "g-asha", "Asha", "Rao", "asha@example.com", "FEMALE", "1-1-1995");
        storeSession(me);
        // Granting storage up front lets picture picking skip the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return me;
    }

    /**
     * Texts the opened screens showed at any layout pass: a snackbar leaves again within one
     * drain(), as the host's clock runs on with each animation frame.
     */
    private final Set<String> seen = new HashSet<>();

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The listener is added before drain(), so texts shown while the screen first loads are
        // also recorded.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> collect(decor, seen));
        drain();
        return activity;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the target class first makes a wrong navigation fail here, rather than building
        // the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static Set<String> collect(View view, Set<String> texts) {
        // Every TextView is recorded whatever its visibility, unlike the visibility check in the
        // shared base.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    private static boolean shows(View root, String text) {
        // Unlike the base class's shows(), this check also counts hidden text views below root.
        return collect(root, new HashSet<>()).contains(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ProfileActivity ownProfile() {
        return open(ProfileActivity.class, null);
    }

    private static RecyclerView slides(ProfileActivity profile) {
        // The slider's first child is taken as the RecyclerView that holds one slide per picture.
        return (RecyclerView) ((ViewGroup) profile.findViewById(R.id.profilePicSlider)).getChildAt(0);
    }

    @Test
    public void firstPictureIsUploadedAndSavedThenEditProfileOpens() throws Exception {
        User me = signedIn();
        ProfilePicCaptureActivity capture = open(ProfilePicCaptureActivity.class, null);
        capture.findViewById(R.id.idSaveProfilePic).performClick();
        drain();
        // Saving without a picture only shows the prompt, which is caught through seen, and
        // uploads nothing.
        assertTrue(seen.contains("Please select image"));
        assertTrue(me.pictures.isEmpty());

        pickImage(capture, R.id.idProfilePic, jpeg("beach.jpg"));
        capture.findViewById(R.id.idSaveProfilePic).performClick();
        drain();
        assertEquals(1, me.pictures.size());
        // Element 0 of each stored picture pair is the path the server gave the upload.
        assertTrue(me.pictures.get(0)[0].startsWith("media/o/"));
        EditProfileActivity edit = next(capture, EditProfileActivity.class);
        assertEquals(7, ((RecyclerView) edit.findViewById(R.id.recyclarUserAbout)).getAdapter().getItemCount());
    }

    @Test
    public void skippingThePictureLeadsThroughOnboardingEditToHome() {
        signedIn();
        ProfilePicCaptureActivity capture = open(ProfilePicCaptureActivity.class, null);
        capture.findViewById(R.id.id_skip).performClick();
        drain();
        EditProfileActivity edit = next(capture, EditProfileActivity.class);
        assertEquals(7, ((RecyclerView) edit.findViewById(R.id.recyclarUserAbout)).getAdapter().getItemCount());
        // Only the onboarding form shows skip, which leads to the home screen.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.skip).getVisibility());
        edit.findViewById(R.id.skip).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        editRow(edit, 0);
        edit.recreate();   // as on rotation: the system restores the open sheet, which has no field to edit and closes
        drain();
    }

    /** Taps the edit screen's row and returns the edit sheet it opens. */
    private Dialog editRow(EditProfileActivity edit, int row) {
        RecyclerView rows = edit.findViewById(R.id.recyclarUserAbout);
        // Scrolling first makes sure the row is laid out, so that its view holder is not null.
        rows.scrollToPosition(row);
        drain();
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        drain();
        List<Fragment> sheets = edit.getSupportFragmentManager().getFragments();
        // The sheet just opened is the newest fragment, so it is the last one in the list.
        return ((DialogFragment) sheets.get(sheets.size() - 1)).getDialog();
    }

    @Test
    public void editedFieldsAreKeptByServerAndShownAfterReload() {
        User me = signedIn();
        ProfileActivity profile = ownProfile();
        profile.findViewById(R.id.editProfile).performClick();
        IntentForResult editing = shadowOf(profile).getNextStartedActivityForResult();
        EditProfileActivity edit = open(EditProfileActivity.class, editing.intent);
        RecyclerView rows = edit.findViewById(R.id.recyclarUserAbout);
        assertEquals(10, rows.getAdapter().getItemCount());
        Dialog sheet = editRow(edit, 0);   // First Name
        EditText name = sheet.findViewById(R.id.etEditText);
        assertEquals("Asha", name.getText().toString());
        name.setText("");
        sheet.findViewById(R.id.btnUpdateProfile).performClick();
        drain();
        // An empty name is refused in the field, and the server keeps the old first name.
        assertEquals("Name can't be empty", String.valueOf(name.getError()));
        assertEquals("Asha", me.firstName);

        name.setText("Meera Devi");
        sheet.findViewById(R.id.btnUpdateProfile).performClick();
        drain();
        // The name reaches the server form-encoded, the last name stays as it was, and the row
        // shows the decoded text.
        assertEquals("Meera+Devi", me.firstName);
        assertEquals("Rao", me.lastName);
        assertTrue(shows(rows, "Meera Devi"));

        sheet = editRow(edit, 7);   // Profession, a list of options
        ((Spinner) sheet.findViewById(R.id.spinnertype)).setSelection(4);   // "Sales / Marketing"
        drain();
        sheet.findViewById(R.id.btnUpdateProfile).performClick();
        drain();
        // The option's slash and spaces are stored form-encoded, as "%2F" and "+".
        assertEquals("Sales+%2F+Marketing", me.about.get("profession"));
        assertTrue(shows(rows, "Sales / Marketing"));

        edit.onBackPressed();
        // Passing the edit screen's result back makes the profile reload, and it then shows the
        // first and last name joined.
        shadowOf(profile).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        drain();
        assertEquals("Meera Devi Rao", text(profile, R.id.firstName));
        assertEquals("Sales / Marketing", text(profile, R.id.profession));
    }

    @Test
    public void ownProfileShowsDataTakesNewPictureAndDeletesAccount() throws Exception {
        User me = signedIn();
        me.about.put("aboutMe", "Loves+hiking");
        me.pictures.add(new String[]{"media/o/old.jpg", "media/t/old.jpg"});
        ProfileActivity profile = ownProfile();
        // The expected age is worked out from the birth date given to addUser. With a date of
        // 1-1-1995 and today in 2025, this is 30, so the label reads "30, F".
        int age = Period.between(LocalDate.of(1995, 1, 1), LocalDate.now()).getYears();
        assertEquals("Asha Rao", text(profile, R.id.firstName));
        assertEquals(age + ", F", text(profile, R.id.tvAge));
        assertEquals("asha@example.com", text(profile, R.id.emailId));
        // The profile must show the email without writing it to the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("asha@example.com")));
        assertEquals("Loves hiking", text(profile, R.id.aboutme));
        // Fields that were never set, such as drinking, show "---".
        assertEquals("---", text(profile, R.id.drinking));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.editProfile).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile).getVisibility());

        pickImage(profile, R.id.profile, jpeg("beach.jpg"));
        // The upload adds a second picture next to the old one already on the server.
        assertEquals(2, me.pictures.size());
        assertTrue(seen.contains("Profile picture saved successfully..!"));
        slides(profile).getChildAt(0).performClick();
        ArrayList<String> shown = shadowOf(profile).getNextStartedActivity().getStringArrayListExtra("PROFILE_PIC_URL");
        // The viewer gets the original paths with the new picture first, in slide order.
        assertEquals(Arrays.asList(me.pictures.get(0)[0], "media/o/old.jpg"), shown);

        profile.findViewById(R.id.deleteAccount).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "Are you sure you want to delete your account?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        assertTrue(me.deleted);
        assertTrue(seen.contains("Account deleted successfully"));
        // Deleting the account empties the stored session token before the app goes to login.
        assertEquals("", new FMCDB(profile).getToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewerDeletesOwnPictureOnServerAndProfileReloads() {
        User me = signedIn();
        me.pictures.add(new String[]{"media/o/a.jpg", "media/t/a.jpg"});
        me.pictures.add(new String[]{"media/o/b.jpg", "media/t/b.jpg"});
        ProfileActivity profile = ownProfile();
        // Slide 1 is scrolled into view so that its view holder exists and can be tapped.
        slides(profile).scrollToPosition(1);
        drain();
        slides(profile).findViewHolderForAdapterPosition(1).itemView.performClick();
        IntentForResult viewing = shadowOf(profile).getNextStartedActivityForResult();
        ViewProfilePicActivity viewer = open(ViewProfilePicActivity.class, viewing.intent);
        ViewPager2 pager = viewer.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getItemCount());
        // The viewer opens on the picture that was tapped, not on the first one.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.deleteImage).getVisibility());

        viewer.findViewById(R.id.deleteImage).performClick();
        // The confirmation dialog's yes button sends the delete request to the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        drain();
        assertEquals(1, me.pictures.size());
        assertEquals("media/o/a.jpg", me.pictures.get(0)[0]);
        // The server drops the second picture, the pager shrinks to one page and the first picture
        // remains.
        assertEquals(1, pager.getAdapter().getItemCount());
        assertTrue(seen.contains("Image Deleted Successfully"));

        viewer.onBackPressed();
        // RESULT_OK tells the profile that pictures changed, so it reloads and shows one slide.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        shadowOf(profile).receiveResult(viewing.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        drain();
        assertEquals(1, slides(profile).getAdapter().getItemCount());
    }
}
