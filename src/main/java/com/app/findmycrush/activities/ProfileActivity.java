/*
 * Shows a user profile in one of two modes chosen by the "PROFILE_ID" long extra: -1 (the default
 * when the extra is absent) means the signed-in user's own profile, and any other value means
 * another user's. loadProfile sends the matching network request, and onFinish, the shared
 * callback for every request, stores the parsed UserInformation and fills the text views, logo and
 * picture slider from it. On the own profile, the picture button goes through a storage permission
 * check to the image picker. onActivityResult then starts an UploadImageTask, onUpload parses its
 * JSON reply and sends the stored paths, and the UPLOAD_PICS reply puts the new picture first in
 * the list. The bottom text button either deletes the account or reports the viewed user as spam,
 * and both replies are handled in onFinish.
 */
package com.app.findmycrush.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.app.findmycrush.R;
import com.app.findmycrush.adapter.GlideImageLoadingService;
import com.app.findmycrush.adapter.MyProfilesAdapter;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.HideOnLoad;
import com.app.findmycrush.autowiredlib.OnClick;
import com.app.findmycrush.components.ActivityStack;
import com.app.findmycrush.components.CustomDialog;
import com.app.findmycrush.components.IDialogListener;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.AboutUser;
import com.app.findmycrush.core.Chat;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.core.SelectedImage;
import com.app.findmycrush.core.UserInformation;
import com.app.findmycrush.network.ImageUploaderCallback;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;
import com.app.findmycrush.network.NetworkResponseParser;
import com.app.findmycrush.network.UploadImageTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.event.OnSlideClickListener;

public class ProfileActivity extends AbstractActivity implements ImageUploaderCallback, IDialogListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 200;
    /**
     * Shared request code for the editor and the picture viewer; a RESULT_OK under it makes
     * onActivityResult reload the profile.
     */
    private static final int EDIT_PROFILE = 202;


    @Autowired
    Slider profilePicSlider;

    @HideOnLoad
    SaldoTextView tvTitle;

    @HideOnLoad
    FloatingActionButton chatNow;

    @Autowired
    SaldoTextView tvAge, firstName, emailId, phoneNumber, contry, city, aboutme, drinking, studies, eating, smoking, profession, ethenticity, deleteAccount;


    @Autowired
    AdView mAdView;


    @Autowired
    ImageView logo, imgProfile;


    @HideOnLoad
    FloatingActionButton editProfile;

    @HideOnLoad
    FloatingActionButton profile;

    /**
     * Carries one picture upload across onActivityResult, onUpload and the UPLOAD_PICS reply; it
     * is replaced by a fresh instance after a successful save.
     */
    private SelectedImage selectedImage;

    /**
     * Null until the first profile reply reaches onFinish; onChatNow and the slide click listener
     * check for that.
     */
    private UserInformation userInformation;

    private Menu collapseMenu;

    @Autowired
    ViewGroup header_options;

    @Autowired
    CollapsingToolbarLayout collapsing_toolbar;

    @Autowired
    AppBarLayout appbar;
    /**
     * Updated by the app bar offset listener in onCreate: true while the bar has moved 200 pixels
     * or less.
     */
    private boolean appBarExpanded = true;

    /**
     * -1 selects own-profile mode in loadProfile, the delete/report button, confirmDeleteAccount
     * and the picture viewer extra.
     */
    private long profileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewprofile);
        // The banner loads only when FMCDB allows ads; otherwise GONE removes it from the layout
        // so it takes no space.
        if (new FMCDB(this).isShowAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        header_options.setBackgroundColor(Color.TRANSPARENT);
        selectedImage = new SelectedImage();
        // The slider needs an image loading service registered before onFinish sets its adapter.
        Slider.init(new GlideImageLoadingService(this));


        conversation.setVisibility(View.VISIBLE);
        // Without the extra, -1 is returned, which means the user's own profile.
        profileId = getIntent().getLongExtra("PROFILE_ID", -1);

        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button reports another user through CustomDialog, or asks the owner to
                // confirm deleting their account.
                if (profileId != -1) {
                    reportAsSpam();

                } else {
                    confirmDeleteAccount();
                }
            }
        });

        // The palette is computed asynchronously from the launcher bitmap, so the scrim colour is
        // applied only once onGenerated runs.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.findmycrush);
        Palette.from(bm).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                // If the palette has no vibrant swatch, the scrim stays transparent.
                int vibrantColor = palette.getVibrantColor(Color.TRANSPARENT);
                collapsing_toolbar.setContentScrimColor(vibrantColor);
                collapsing_toolbar.setStatusBarScrimColor(Color.TRANSPARENT);
            }
        });


        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {


                // The offset is 0 when fully expanded and grows negative as the bar collapses, so
                // the absolute value is compared; for example -250 sets false and -150 sets true.
                if (Math.abs(verticalOffset) > 200) {
                    appBarExpanded = false;
                } else {
                    appBarExpanded = true;
                }

                // Every offset change forces the options menu to be rebuilt so it can follow
                // appBarExpanded.
                invalidateOptionsMenu();
            }
        });


        loadProfile();

    }

    private void reportAsSpam() {
        // The activity is passed as the dialog listener, so the user's answer arrives in accept()
        // or cancel().
        new CustomDialog(this, this, "", "Do you feel this user is spam?", true, true).show();

    }

    @OnClick(id = R.id.editProfile)
    public void onEditProfileClick(View view) {

        // A RESULT_OK from the editor comes back under EDIT_PROFILE and reloads the profile.
        launchActivity(EditProfileActivity.class, userInformation.getAboutUser(), EDIT_PROFILE);
    }

    /**
     * Sets up the buttons and title for the current mode and starts the fetch; the data arrives in
     * onFinish. It runs from onCreate and again after an EDIT_PROFILE result.
     */
    private void loadProfile() {
        if (profileId != -1) {
            NetworkAccess.fetchUserProfile(this, profileId);
            deleteAccount.setText(R.string.reportspam);
            chatNow.setVisibility(View.VISIBLE);
            editProfile.setVisibility(View.GONE);
            collapsing_toolbar.setTitle("Profile");
        } else {
            NetworkAccess.fetchMyProfile(this);
            logEvent("MY_PROFILE", "MY_PROFILE");
            deleteAccount.setText(R.string.deleteaccount);
            chatNow.setVisibility(View.GONE);
            editProfile.setVisibility(View.VISIBLE);
            collapsing_toolbar.setTitle(" My Profile");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @OnClick(id = R.id.chatNow)
    public void onChatNow(View view) {
        // Tapping before the profile has loaded does nothing.
        if (userInformation != null) {
            launchActivity(MessagesActivity.class, new Chat(userInformation));
        }
    }


    @Override
    public void onFinish(Object data, String requestName) {

        super.onFinish(data, requestName);

        // Branches are chosen by request name: MY_PROFILE, PROFILE and UPLOAD_PICS compare
        // toString() ignoring case, DELETE_ACCOUNT compares name() ignoring case, and
        // REPORT_AS_SPAM compares name() exactly.
        if (requestName.equalsIgnoreCase(NetworkRequestParameter.MY_PROFILE.toString())) {
            userInformation = NetworkResponseParser.fetchProfileInformation(data);
            // Own profile: the picture button is shown red with a camera icon, and a tap on it
            // runs onProfileClick.
            profile.setVisibility(View.VISIBLE);
            try {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.top_red);
                profile.setBackgroundColor(color);
                profile.setImageResource(R.drawable.ic_camera_black_24dp);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestName.equalsIgnoreCase(NetworkRequestParameter.PROFILE.toString())) {

            // Another user's profile: the chat button is shown and the picture button hidden.
            userInformation = NetworkResponseParser.fetchProfileInformation(data);
            chatNow.setVisibility(View.VISIBLE);
            profile.setVisibility(View.GONE);


        } else if (requestName.equalsIgnoreCase(NetworkRequestParameter.UPLOAD_PICS.toString())) {

            displayMessage("Profile picture saved successfully..!");
            // A single empty string is the placeholder added further down when there were no
            // pictures; it is dropped so the new picture does not sit beside an empty slide. For
            // example [""] becomes [] and then [newUrl].
            if (userInformation.getProfilePictures().size() == 1 && userInformation.getProfilePictures().get(0).equalsIgnoreCase("")) {

                userInformation.getProfilePictures().clear();
            }
            // Index 0 puts the newest upload first; the refresh block below rebuilds the slider
            // from this list.
            userInformation.getProfilePictures().add(0, selectedImage.getOriginalImage());

            // A fresh instance means the next upload starts with no leftover flags or paths.
            selectedImage = new SelectedImage();
        } else if (requestName.equalsIgnoreCase(NetworkRequestParameter.DELETE_ACCOUNT.name())) {

            Response res = NetworkResponseParser.parseDeleteAccountResponse(data, new Response());

            // Success is recognised only by this exact message text; local data and the activity
            // stack are then cleared before the login screen opens.
            if (res.getResponse() != null && res.getResponse().equals("Account deleted successfully")) {
                new FMCDB(this).clearData();
                ActivityStack.getInstance().clearList();
                displayMessage(res.getResponse().toString());
                launchActivity(LoginActivity.class);
            } else {
                displayMessage("Unable to delete account. Please try again later.");

            }

        } else if (requestName.equals(NetworkRequestParameter.REPORT_AS_SPAM.name())) {

            Log.d("response", data.toString());
            displayMessage("User blocked successfully");

            // The reported user's id goes back to the caller under the USERID string key, together
            // with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.USERID), profileId);
            setResult(RESULT_OK, intent);
            finish();


        }

        // Runs after every branch once a profile exists, so the views are refreshed after an
        // upload too; the DELETE_ACCOUNT reply is skipped.
        if (userInformation != null) {
            if (!requestName.equalsIgnoreCase(NetworkRequestParameter.DELETE_ACCOUNT.name())) {
                firstName.setText(userInformation.getFirstName() + " " + userInformation.getLastName());
                String sex = "";
                // Any gender other than "MALE", in any letter case, is shown as F.
                if (userInformation.getGender().toUpperCase().equals("MALE")) {
                    sex = "M";
                } else {
                    sex = "F";
                }

                // An age that arrives as the text "null" is shown as "--", giving for example "--,
                // F".
                String age = userInformation.getAge().equalsIgnoreCase("null") ? "--" : userInformation.getAge();


                tvAge.setText(age + ", " + sex);
                emailId.setText(userInformation.getEmail());
                phoneNumber.setText(userInformation.getPhone());
                // An empty list gets one "" entry so the slider has a slide to show; the click
                // handler ignores empty URLs.
                if (userInformation.getProfilePictures().isEmpty()) {
                    userInformation.getProfilePictures().add("");
                }

                if (userInformation.getAboutUser() != null) {
                    AboutUser user = userInformation.getAboutUser();
                    aboutme.setText(user.getAboutMe());
                    studies.setText(user.getStudies());
                    drinking.setText(user.getDrinking());
                    eating.setText(user.getEating());
                    smoking.setText(user.getSmoking());
                    ethenticity.setText(user.getEthenticity());
                    profession.setText(user.getProfession());
                }

                if (userInformation.getLoginType().equalsIgnoreCase("FACEBOOK")) {
                    logo.setImageResource(R.mipmap.facebook_logo_rounded);
                } else {
                    logo.setImageResource(R.mipmap.google_logo);
                }

                contry.setText(userInformation.getCountry());
                city.setText(userInformation.getCity());


                // A new adapter is set on each refresh so the slider follows the current list.
                profilePicSlider.setAdapter(new MyProfilesAdapter(userInformation.getProfilePictures()));

                profilePicSlider.setOnSlideClickListener(new OnSlideClickListener() {
                    @Override
                    public void onSlideClick(int position) {
                        if (userInformation != null && userInformation.getProfilePictures() != null) {
                            String profilePicUrl = userInformation.getProfilePictures().get(position);
                            if (profilePicUrl != null && !profilePicUrl.equalsIgnoreCase("")) {
                                Intent intent = new Intent(ProfileActivity.this, ViewProfilePicActivity.class);
                                // The cast needs getProfilePictures to return an ArrayList.
                                intent.putStringArrayListExtra("PROFILE_PIC_URL", (ArrayList<String>) userInformation.getProfilePictures());
                                intent.putExtra("IMAGE_POSITION", position);
                                // The profile id (-1 for the owner) goes along as LOGINSTATUS; a
                                // RESULT_OK comes back under EDIT_PROFILE and reloads the profile.
                                intent.putExtra("LOGINSTATUS", profileId);
                                startActivityForResult(intent, EDIT_PROFILE);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * A request is sent only in own-profile mode: Confirm calls deleteAccount when profileId is
     * -1, and the reply returns to onFinish as DELETE_ACCOUNT.
     */
    private void confirmDeleteAccount() {
        String message = "Are you sure you want to delete your account?";

        if (profileId != -1) {
            message = "Do you feel this user is spam?";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.cancel();
                    if (profileId == -1) {
                        NetworkAccess.deleteAccount(ProfileActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    @Override
    public void onProfileClick(View view) {

        // Reads the extra again: for another user the parent's handling runs; for the owner the
        // picture selection flow starts.
        long profileId = getIntent().getLongExtra("PROFILE_ID", -1);
        if (profileId != -1) {
            super.onProfileClick(view);
        } else {
            logEvent("PROFILE_PICTURE", "PROFILE_PICTURE");
            // Runtime permissions start at API 23 (M); on older versions the picker opens
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                initExternalStoragePermission();
            } else {
                openImagePicker();
            }
        }
    }

    public void openImagePicker() {

        // Single-image picker; onActivityResult reads the pick under request code 100 from the
        // "ImagePickerImages" extra.
        ImagePicker.with(ProfileActivity.this)                         //  Initialize ImagePicker with activity or fragment context
                .setToolbarColor("#212121")         //  Toolbar color
                .setToolbarTextColor("#FFFFFF")     //  Toolbar text color (Title and Done button)
                .setToolbarIconColor("#FFFFFF")     //  Toolbar icon color (Back and Camera button)
                .setProgressBarColor("#4CAF50")     //  ProgressBar color
                .setBackgroundColor("#212121")      //  Background color
                .setCameraOnly(false)               //  Camera mode
                .setMultipleMode(false)              //  Select multiple images or single image
                .setFolderMode(true)                //  Folder mode
                .setShowCamera(true)                //  Show camera button
                .setFolderTitle("Albums")           //  Folder title (works with FolderMode = true)
                .setImageTitle("Images")            //  Image title (works with FolderMode = false)
                .setDoneTitle("Done")               //  Done button title
                .setLimitMessage("You have reached selection limit") // Selection limit message
                .setMaxSize(1)                     //  Max images can be selected
                .setAlwaysShowDoneButton(true)      //  Set always show done button in multiple mode
                .start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:

                // An empty result array does nothing, so neither the picker nor a message follows.
                if (grantResults.length > 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted) {
                        openImagePicker();
                    } else {
                        displayMessage("Unable to open the Image picker Please enable permission in app settings.");
                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }


    }

    public void initExternalStoragePermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast is only informational; the permission request below is made
            // either way.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Permission to fetch the images from External storage/SD Card", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            openImagePicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");

            if (images != null && !images.isEmpty()) {
                // A name built from the current millisecond gives each upload its own cache file,
                // for example <cacheDir>/<millis>.jpg.
                String localPath = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

                selectedImage.setSelected(true);
                selectedImage.setLocalPath(localPath);
                selectedImage.setSelectedImagePath(images.get(0).getPath());
                // The loader stays up until onUpload cancels it.
                getLoader().setText("Uploading image..!");
                startLoader();
                // The upload runs in the background and hands its raw reply to onUpload.
                new UploadImageTask(selectedImage, "https://images.example/upload.php", this).execute();
            }
        } else if (requestCode == EDIT_PROFILE && resultCode == RESULT_OK) {

            // Reload after the editor or the picture viewer returns RESULT_OK.
            loadProfile();
        }

    }

    @Override
    public void onUpload(String response) {

        // The loader closes first whatever the outcome; a null reply shows no message.
        cancelLoader();
        if (response != null) {

            // Replies starting with "error", in any letter case, are treated as plain text and
            // shown unchanged.
            if (response.toLowerCase().startsWith("error")) {

                displayMessage(response);
                selectedImage.setErrorTriggered(true);
            } else {
                try {
                    JSONObject responseJsonObject = new JSONObject(response);
                    JSONObject dataObject = responseJsonObject.getJSONObject("data");
                    String statuscode = dataObject.getString("statuscode");
                    // Statuscode "1" inside "data" means success; "original" and "thumbs" are then
                    // read from the top level of the reply, and the paths are sent on, answered as
                    // UPLOAD_PICS in onFinish.
                    if (statuscode.equalsIgnoreCase("1")) {

                        selectedImage.setResponseReceived(true);

                        selectedImage.setOriginalImage(responseJsonObject.getString("original"));
                        selectedImage.setThumbnailImage(responseJsonObject.getString("thumbs"));
                        NetworkAccess.uploadProfilePics(this, getProfilePicUploadRequest());


                    } else {
                        selectedImage.setErrorTriggered(true);
                        displayMessage("Unable to upload Image due to " + dataObject.getString("message"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    selectedImage.setErrorTriggered(true);
                    displayMessage("Unable to upload Image due to an unexpected server reply");
                }

            }
        }

    }

    /**
     * Builds {"originalPath":..., "thumbnailPath":...} from selectedImage; if a put fails, the
     * error is only logged and the object built so far is returned.
     */
    public String getProfilePicUploadRequest() {

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("originalPath", selectedImage.getOriginalImage());
            jsonRequest.put("thumbnailPath", selectedImage.getThumbnailImage());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest.toString();
    }

    @Override
    public void accept(String result) {
        // Receives the reason from the spam dialog and sends it with the viewed user's id; the
        // reply is handled in onFinish as REPORT_AS_SPAM.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reason", result);
            jsonObject.put("userId", profileId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkAccess.reportAsSpam(this, jsonObject.toString());
    }

    /**
     * Dismissing the spam dialog needs no action.
     */
    @Override
    public void cancel() {

    }
}
