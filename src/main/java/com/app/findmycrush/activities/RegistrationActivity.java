/*
 * Collects the profile details a signed-in user still has to give (email, phone, gender, date of
 * birth, height and a picture), checks them and sends them as a JSON signup request. Account id,
 * login type, device token and names come from the AuthorizedUser parcel in the launching intent.
 * Picking a picture starts an upload at once, and onUpload stores the server paths and error flag
 * in selectedImage, which isValid and getJsonObject read later when the register button is
 * pressed. Location permission is asked for at creation, and the last known location is read only
 * when the request is built. On the registration reply the parsed authorization is handed to FMCDB
 * and the screen moves on to HomeActivity.
 */
package com.app.findmycrush.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.findmycrush.R;
import com.app.findmycrush.adapter.DropdownAdapter;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.HideOnLoad;
import com.app.findmycrush.autowiredlib.OnClick;
import com.app.findmycrush.core.Authorization;
import com.app.findmycrush.core.AuthorizedUser;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.SelectedImage;
import com.app.findmycrush.exceptions.EmptyValueException;
import com.app.findmycrush.exceptions.LengthExceedExption;
import com.app.findmycrush.network.INetworkListener;
import com.app.findmycrush.network.ImageUploaderCallback;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;
import com.app.findmycrush.network.NetworkResponseParser;
import com.app.findmycrush.network.UploadImageTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class for showing Registration screen and will display and validate the user details .
 */
public class RegistrationActivity extends AbstractActivity implements INetworkListener, ImageUploaderCallback {
    private String TAG = "RegistrationScreen";
    /**
     * Request code for the storage permission; onRequestPermissionsResult matches it to open the
     * picker once access is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 200;

    /**
     * Request code for the location permission, also reused when the app settings screen is
     * started from the denial dialog.
     */
    private static final int LOCATION_PERMISSION = 1001;
    @Autowired
    Spinner spHeight;
    /**
     * Latitude and longitude stay 0.0 unless a last known location is found when the request is
     * built, and they are sent as they are.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Empty until a date is picked; isValid rejects the empty value, and the picker stores it as
     * dd-MM-yyyy.
     */
    private String strDOB = "";
    private List<String> heightArray;
    /**
     * Initial date shown by the picker, set in onCreate to today minus 13 years.
     */
    private int mYear, mMonth, mDay;
    @Autowired
    private RadioGroup genderGroup;
    private AppCompatRadioButton rbGender;
    /**
     * View id of the checked gender button, or -1 when none is checked, which isValid rejects.
     */
    private int selctedGender;
    private Handler moveTONextHandler;
    @Autowired
    private AppCompatEditText emailId;
    @Autowired
    private AppCompatEditText phoneNumber;
    @Autowired
    private AppCompatImageView profilePic;
    private AuthorizedUser userinfo;
    @Autowired
    private AppCompatTextView tvdob;
    @HideOnLoad
    private FloatingActionButton profile;
    /**
     * Shared between onActivityResult, onUpload, isValid and getJsonObject: it carries the picked
     * path, the upload flags and the returned server paths.
     */
    private SelectedImage selectedImage;

    /**
     * This will Initialize the views.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowSlider(false);
        setContentView(R.layout.activity_registration);
        moveTONextHandler = new Handler();
        // Asked for at creation so that permission may already be held when getLocationDetails
        // runs on submit.
        checkLocationRunTimePermission();

        selectedImage = new SelectedImage();
        // Only the email prefill checks for null; getJsonObject reads userinfo without a check, so
        // registration expects the parcel to be present.
        userinfo = getIntent().getParcelableExtra("PARCEL_INFO");

        if (userinfo != null)
            emailId.setText(userinfo.getEmail());


        // Moves the year back 13 but keeps day and month; for example day 15 of month index 2 in
        // year Y opens the picker on that day in year Y minus 13.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 13);
        mYear = c.get(Calendar.YEAR);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mMonth = c.get(Calendar.MONTH);

        heightArray = new ArrayList<>();
        // Placeholder at index 0; isValid compares the selected text with this exact string, so
        // the two literals must stay equal.
        heightArray.add("Select Your Height");
        // Heights 140 to 260 inclusive give 121 entries such as "172 cms", 122 items with the
        // placeholder.
        for (int j = 140; j <= 260; j++) {
            heightArray.add(j + " cms");
        }


        DropdownAdapter adapter = new DropdownAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                heightArray);
        spHeight.setAdapter(adapter);
    }

    /**
     * This method used for sending the Registration info to server
     *
     * @param view
     */
    @OnClick(id = R.id.btn_register)
    public void onRegister(View view) {
        // Read before isValid because isValid checks the id for -1, and getJsonObject later reads
        // the button's label through rbGender.
        selctedGender = genderGroup.getCheckedRadioButtonId();
        rbGender = findViewById(selctedGender);
        if (isValid()) {
            logEvent("REGISTER", "REGISTER");
            // The server reply comes back through onFinish, which acts only on the REGISTRATION
            // request name.
            NetworkAccess.signup(this, getJsonObject());
        }
    }

    /**
     * This method used for converting the user information into json
     *
     * @return user information in json format
     */
    private String getJsonObject() {
        // A null location leaves the previous values, which are 0.0 on the first attempt.
        Location location = getLocationDetails();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        String firstName = userinfo.getFirstName();
        try {
            // Names are URL-encoded before going into the JSON, so "Anne Marie" is sent as
            // "Anne+Marie"; on an encoding failure the raw name is kept.
            firstName = URLEncoder.encode(firstName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String lastName = userinfo.getLastName();
        try {
            lastName = URLEncoder.encode(lastName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        JSONObject object = new JSONObject();
        try {
            object.put("accountId", userinfo.getId());
            object.put("accountType", userinfo.getType_of_login());
            object.put("deviceToken", userinfo.getFcmToken());
            object.put("dob", strDOB);
            object.put("email", emailId.getText().toString());
            object.put("firstName", firstName);
            // Gender is the checked button's label in upper case, for example "Male" becomes
            // "MALE".
            object.put("gender", rbGender.getText().toString().toUpperCase());
            // Height is sent as the label text, such as "172 cms", not as a number.
            object.put("height", spHeight.getSelectedItem().toString());
            // An empty last name is sent as "." rather than an empty string.
            object.put("lastName", lastName.isEmpty() ? "." : lastName);
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("deviceName", "ANDROID");
            object.put("deviceId", getAndroidId());
            object.put("phoneNumber", phoneNumber.getText().toString());
            object.put("originalPath", selectedImage.getOriginalImage());
            object.put("thumbnailPath", selectedImage.getThumbnailImage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * This method used for checking the user input is valid or not ?
     *
     * @return true if the user inputs are valid else return false
     */
    private boolean isValid() {
        // Checks run in a fixed order and stop at the first failure, so the user sees one message
        // at a time.
        try {
            // These helpers report failure by throwing, after setting the error on the field; the
            // catch below turns that into false, and their return values are not read.
            isEmpty(emailId, R.string.emailerrormsg);
            isEmpty(phoneNumber, R.string.phoneerrormsg);
            // Only a length below 10 fails here: 9 digits is rejected, 12 digits passes.
            lenghtValidation(phoneNumber, 10, 15, R.string.mobilelengtherrormsg);

            if (selctedGender == -1) {
                displayMessage(getString(R.string.gendererrormsg));
                return false;
            }
            if (strDOB.isEmpty()) {
                displayMessage(getString(R.string.doberrormsg));
                return false;
            }
            if (spHeight.getSelectedItem().toString().equals("Select Your Height")) {
                displayMessage(getString(R.string.spinnerhint));
                return false;
            }

            if (!selectedImage.isSelected()) {
                displayMessage(getString(R.string.imageerrormsg));
                return false;
            }

            // Set by onUpload when the server reply is an error or cannot be read, and reset to
            // false when a new image is picked.
            if (selectedImage.isErrorTriggered()) {
                displayMessage("An error triggered please choose a different image to upload");
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This method used for validating the user input is empty or not ?
     *
     * @param editText
     * @param message
     * @return true if empty else return false
     * @throws Exception
     */
    private boolean isEmpty(EditText editText, int message) throws Exception {
        // Never returns true: empty text focuses the field, shows the message and throws
        // EmptyValueException; any other text returns false.
        boolean isEmpty = false;
        String strtext = editText.getText().toString();
        if (strtext.isEmpty()) {
            editText.requestFocus();
            editText.setError(getString(message));
            isEmpty = true;
            throw new EmptyValueException(getString(message));
        }
        return isEmpty;
    }

    /**
     * This method used for validating the user input string is valid or not ?
     *
     * @param editText
     * @param minlen
     * @param maxlen
     * @param message
     * @return
     * @throws LengthExceedExption
     */
    private boolean lenghtValidation(EditText editText, int minlen, int maxlen, int message) throws LengthExceedExption {
        // Text shorter than minlen focuses the field, shows the message and throws
        // LengthExceedExption; otherwise returns false.
        int strlength = 0;
        boolean isExceed = false;
        String strtext = editText.getText().toString();
        strlength = strtext.length();

        if ((strlength < minlen)) {
            editText.requestFocus();
            editText.setError(getString(message));
            isExceed = true;
            throw new LengthExceedExption(getString(message));
        }
        return isExceed;

    }


    /**
     * This method used to pick the user dob.
     *
     * @param v
     */
    public void onSetDate(View v) {
        // This outer calendar only supplies the maximum selectable date below.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        // DatePicker gives a zero-based month like Calendar.MONTH, so it is set
                        // directly; day 5 with month index 0 formats as "05-01-" followed by the
                        // year.
                        final Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, day);
                        // Locale.ENGLISH keeps the formatted digits the same whatever the device
                        // locale is.
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        strDOB = dateFormatter.format(c.getTime());
                        tvdob.setText(dateFormatter.format(c.getTime()));

                    }
                }, mYear, mMonth, mDay);

        // Dates later than 13 years before now cannot be chosen.
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 13);
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * This method used to initialize the picking images
     *
     * @param view
     */
    public void onPickImage(View view) {
        logEvent("PROFILE_PICTURE", "PROFILE_PICTURE");
        // Runtime permission is needed only from Android M; on older versions the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initExternalStoragePermission();
        } else {
            openImagePicker();
        }
    }

    /**
     * This method used to open the IMAGE_PICKER Library and picking the image from user storage
     */
    public void openImagePicker() {
        // Single-image mode with folders and camera shown; the chosen image comes back through
        // onActivityResult.
        ImagePicker.with(this)
                .setToolbarColor("#212121")
                .setToolbarTextColor("#FFFFFF")
                .setToolbarIconColor("#FFFFFF")
                .setProgressBarColor("#4CAF50")
                .setBackgroundColor("#212121")
                .setCameraOnly(false)
                .setMultipleMode(false)
                .setFolderMode(true)
                .setShowCamera(true)
                .setFolderTitle("Albums")
                .setImageTitle("Images")
                .setDoneTitle("Done")
                .setLimitMessage("You have reached selection limit")
                .setMaxSize(1)
                .start();
    }

    /**
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty result array, as after an interrupted request, does nothing.
                if (grantResults.length > 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted) {
                        openImagePicker();
                    } else {
                        displayMessage("Unable to open the Image picker Please enable permission in app settings.");
                        // Only the denied case passes on to the superclass.
                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
                break;
            }
            case LOCATION_PERMISSION:
                // Nothing to do when granted, because the location is read only when the request
                // is built.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // now, you have permission go ahead
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(RegistrationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // the user can no longer be asked, so send them to the app settings page
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The dialog cannot be cancelled, so its only way out is the button that
                        // opens the app settings screen.
                        builder.setTitle("Permission Required");
                        builder.setCancelable(false);
                        builder.setMessage("You have to Allow permission to access user location");
                        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                                        .fromParts("package", getApplicationContext().getPackageName(), null));
                                // The return from settings reaches onActivityResult with this
                                // code, which that method leaves to the superclass.
                                startActivityForResult(intent, LOCATION_PERMISSION);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * This  triggered when last activity getting terminated
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK and data is handled; any other result goes only to
        // the superclass.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
            if (images != null && !images.isEmpty()) {

                // The preview is shown at once, before the upload finishes.
                Glide.with(this)
                        .load(images.get(0).getPath())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.profile_pic_icon)
                                .centerCrop())
                        .into(profilePic);


                // A name made from the current millisecond time gives each pick its own file in
                // the cache directory.
                String localPath = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

                // Resetting the error flag lets a new pick clear an earlier failed upload.
                selectedImage.setSelected(true);
                selectedImage.setErrorTriggered(false);
                selectedImage.setLocalPath(localPath);
                selectedImage.setSelectedImagePath(images.get(0).getPath());


                // The loader stays up until onUpload cancels it.
                getLoader().setText("Uploading image..!");
                startLoader();

                // The upload runs asynchronously and reports back through onUpload on this
                // activity.
                new UploadImageTask(selectedImage, "https://media-host.example/upload.php", this).execute();
            }
        }
    }

    /**
     * This method used to request the External storage permission
     */
    public void initExternalStoragePermission() {

        // When access is missing a rationale toast may be shown, then the request is made; the
        // answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Permission to fetch the images from External storage/SD Card", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            openImagePicker();
        }
    }

    /**
     * This method used to request the Location Permission
     */
    private void checkLocationRunTimePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request is made only when neither fine nor coarse location is granted; holding
            // either one skips it.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION);
            }
        }
    }

    /**
     * This method used to fetch the GPS information from Device
     *
     * @return location
     */
    private Location getLocationDetails() {
        Location location = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission no location is read, so 0,0 is sent.
            return location;
        }

        //Network Provider
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            // Only the network provider's cached fix is read, and it can be null when none exists,
            // leaving 0.0 in place.
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Request names other than REGISTRATION are passed only to the superclass.
     */
    @Override
    public void onFinish(Object response, String requestName) {
        super.onFinish(response, requestName);
        if (requestName.equalsIgnoreCase(NetworkRequestParameter.REGISTRATION.toString())) {
            Authorization authorization = NetworkResponseParser.parseSignupResponse(response);
            // An FMCDB is built with the parsed authorization, and the instance itself is not
            // kept.
            new FMCDB(this, authorization);
            displayMessage("Welcome to Find my crush");
            // After 300 ms this screen finishes and HomeActivity is launched.
            moveTONextHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RegistrationActivity.this.finish();
                    launchActivity(HomeActivity.class);
                }
            }, 300L);
        }
    }

    /**
     * A null response only closes the loader, leaving the selectedImage flags as they were set
     * when the image was picked.
     */
    @Override
    public void onUpload(String response) {
        cancelLoader();

        if (response != null) {

            // The prefix check ignores case, so a reply such as "Error: too large" is shown and
            // the image is marked failed.
            if (response.toLowerCase().startsWith("error")) {
                displayMessage(response);
                selectedImage.setErrorTriggered(true);

            } else {
                try {
                    JSONObject jobj = new JSONObject(response);

                    JSONObject jobjData = jobj.getJSONObject("data");
                    // Success needs statuscode "1" inside "data", while the image paths are read
                    // from the top-level object; a reply not shaped so marks the image as failed.
                    if (jobjData.getString("statuscode").equalsIgnoreCase("1")) {

                        selectedImage.setResponseReceived(true);

                        // Both paths are read from the top-level object and later sent as
                        // originalPath and thumbnailPath in the signup JSON.
                        selectedImage.setOriginalImage(jobj.getString("original"));
                        selectedImage.setThumbnailImage(jobj.getString("thumbs"));

                    } else {
                        selectedImage.setErrorTriggered(true);
                        displayMessage("Unable to upload Image due to " + jobjData.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    selectedImage.setErrorTriggered(true);
                    displayMessage("Unable to upload Image due to an unexpected server reply");
                }

            }
        }
    }

}
