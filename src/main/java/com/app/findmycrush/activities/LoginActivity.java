/*
 * Runs the login screen: it sets up a Google sign-in client, subscribes the device to push topics,
 * and sends a user who already has a stored token either to a profile fetch or straight to the
 * home screen. Otherwise it waits for a Facebook or Google login. Each login fills the shared
 * `user` field and sends it to the server as JSON built by getUserCapturedInformation. The
 * server's replies come back through onFinish, which uses the request tag to choose the next step:
 * gender capture, profile picture capture or home. The FCM token (filled in asynchronously in
 * onResume), the location fields and the gender-sheet flag are shared state that those steps read
 * later.
 */
package com.app.findmycrush.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.app.findmycrush.R;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.OnClick;
import com.app.findmycrush.bottomsheetdialog.BasicProfileSheetDialogFragment;
import com.app.findmycrush.bottomsheetdialog.OnGenderUpdate;
import com.app.findmycrush.common.NotificationProcessor;
import com.app.findmycrush.components.SaldoButton;
import com.app.findmycrush.core.AccountType;
import com.app.findmycrush.core.Authorization;
import com.app.findmycrush.core.AuthorizedUser;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.FMCLocation;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.core.UserInformation;
import com.app.findmycrush.fcm.SubScribeTopicSyncTask;
import com.app.findmycrush.fcm.Topics;
import com.app.findmycrush.network.GoogleConnectivity;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;
import com.app.findmycrush.network.NetworkResponseParser;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends UserLaunchActivity implements
        GoogleApiClient.OnConnectionFailedListener
        , OnGenderUpdate
{

    /**
     * Set only by a FETCH_LOCATION reply in onFinish; loadLocationDetails uses it as a fallback
     * source for the coordinates.
     */
    private FMCLocation fmcLocation;
    private String TAG = "LoginScreen";
    /**
     * Lets onActivityResult recognise the result of the Google sign-in intent started in
     * onGoogleSignIn.
     */
    private static final int OUR_REQUEST_CODE = 4404;
    private static final int LOCATION_PERMISSION = 1001;
    private AuthorizedUser user;
    @Autowired
    private SaldoButton google_login_button;

    @Autowired
    private SaldoButton fb_login_button;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays null until the token task started in onResume succeeds; if login happens first,
     * getUserCapturedInformation sends the account id in its place.
     */
    private String fcmToken = null;
    /**
     * A value of 0.0 counts as unknown, and loadLocationDetails replaces both coordinates when
     * either one is zero.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;


    /**
     * Keeps captureGender from showing the gender sheet more than once; a failed GENDER_UPDATE
     * resets it so the sheet can open again.
     */
    private boolean isLoadedBefore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setShowAd(false);
        getWindow().setStatusBarColor(Color.parseColor("#F56D6B"));
        super.onCreate(savedInstanceState);
        setShowSlider(false);
        setContentView(R.layout.activity_login);


        String serverClientID = getResources().getString(R.string.server_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientID)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me")
                        , new Scope("https://www.googleapis.com/auth/user.gender.read")
                        , new Scope("https://www.googleapis.com/auth/user.birthday.read"))
                .requestProfile()
                .requestIdToken(serverClientID)
                .requestEmail()
                .build();

        Context context = getApplicationContext();

        // enableAutoManage ties the client to this activity's lifecycle and sends connection
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        Bundle intentReceived = getIntent().getExtras();
        //This registers this instance to different topics
        new SubScribeTopicSyncTask(new Topics[]{Topics.NEW_JOINEE, Topics.UPDATE_APP_ALERT, Topics.SHOW_AD_IMMEDIATE}).execute();
        if (intentReceived != null)
        {

            // If the notification extras map to another screen, that screen is started and this
            // one finishes, so none of the login handling below runs.
            Intent handleRequest = NotificationProcessor.processBundle(this, intentReceived);
            if (handleRequest != null)
            {
                startActivity(handleRequest);
                finish();
                return;
            } else
            {
                logEvent("app_open", "LOGIN");

                // Counts this launch. A non-empty stored token means the user is already logged
                // in. A stored gender of the literal string "null" means it was never set, so the
                // profile is fetched and the reply is handled under MY_PROFILE in onFinish.
                FMCDB fmcdb = new FMCDB(this);
                fmcdb.setOpenCount(fmcdb.getOpenCount() + 1);
                if (!fmcdb.getToken().isEmpty())
                {
                    if (fmcdb.getGender().equalsIgnoreCase("null"))
                    {
                        NetworkAccess.fetchMyProfile(this);
                    } else
                    {
                        finish();
                        launchActivity(HomeActivity.class);
                    }
                }
            }
        } else
        {
            logEvent("app_open", "LOGIN");

            // Same launch handling as the notification branch above, for launches without extras.
            FMCDB fmcdb = new FMCDB(this);
            fmcdb.setOpenCount(fmcdb.getOpenCount() + 1);
            if (!fmcdb.getToken().isEmpty())
            {
                if (fmcdb.getGender().equalsIgnoreCase("null"))
                {
                    NetworkAccess.fetchMyProfile(this);
                } else
                {
                    finish();
                    launchActivity(HomeActivity.class);
                }
            }
        }
        try
        {
            // Logs out any existing Facebook session so the Facebook button always starts a fresh
            // login.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null)
            {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Builds a Facebook user from the profile JSON and sends it straight to login or sign-up. A
     * missing last_name becomes "", which getUserCapturedInformation later sends as "."; a missing
     * email leaves it unset.
     */
    @Override
    protected void loadUserInformation(JSONObject facebookResponse)
    {

        this.user = new AuthorizedUser();
        try
        {

            user.setId(facebookResponse.getString("id"));
            user.setType_of_login(AccountType.FACEBOOK.toString().toUpperCase());
            user.setFirstName(facebookResponse.getString("first_name"));
            if (facebookResponse.has("last_name"))
            {
                user.setLastName(facebookResponse.getString("last_name"));
            } else
            {
                user.setLastName("");
            }
            if (facebookResponse.has("email"))
            {
                user.setEmail(facebookResponse.getString("email"));
            }
            // May still be null here; getUserCapturedInformation substitutes the account id.
            user.setFcmToken(fcmToken);

            NetworkAccess.loginOrSignUp(LoginActivity.this, getUserCapturedInformation());


        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(Object parsedData, String tag)
    {
        super.onFinish(parsedData, tag);
        // The tag identifies which request this reply belongs to and is matched case-insensitively
        // against the request enum's names.
        if (tag.equalsIgnoreCase(NetworkRequestParameter.LOGIN.toString()))
        {
            Authorization authorization = NetworkResponseParser.parseSignupResponse(parsedData);
            // The object is not kept; it is created only for the work its constructor does with
            // the authorization.
            new FMCDB(this, authorization);
            // The checks run in order: a missing gender is handled first, then a profile with zero
            // pictures, and only a complete profile goes home.
            if (authorization.getGender().equalsIgnoreCase("null"))
            {
                captureGender();
            } else if (authorization.getProfilePics() == 0)
            {
                finish();
                launchActivity(ProfilePicCaptureActivity.class);
            } else
            {
                displayToastMessage("Welcome back " + authorization.getName());
                finish();
                launchActivity(HomeActivity.class);
            }

        } else if (tag.equalsIgnoreCase(NetworkRequestParameter.GENDER_UPDATE.toString()))
        {
            finish();
            launchActivity(ProfilePicCaptureActivity.class);
        } else if (tag.equalsIgnoreCase(NetworkRequestParameter.FETCH_LOCATION.toString()))
        {
            // Only stores the location for later login requests; this reply does not navigate
            // anywhere.
            fmcLocation = NetworkResponseParser.parseLocation(parsedData);

        } else if (tag.equalsIgnoreCase(NetworkRequestParameter.MY_PROFILE.toString()))
        {

            UserInformation userInformation = NetworkResponseParser.fetchProfileInformation(parsedData);
            if (userInformation != null)
            {
                if (userInformation.getGender().equalsIgnoreCase("null"))
                {
                    captureGender();
                } else
                {
                    finish();
                    launchActivity(HomeActivity.class);
                }
            } else
            {
                displayMessage("Something went wrong please try again after sometime");
            }


        }
    }

    /**
     * Joins the login type and id with a slash, so a Google user with id 123 gives "GOOGLE/123".
     */
    String getLoginIdRequest()
    {
        StringBuffer request = new StringBuffer();
        request.append(user.getType_of_login())
                .append("/" + user.getId());
        return request.toString();
    }

    private String getLoginJsonRequest()
    {
        JSONObject request = new JSONObject();
        try
        {
            request.put("deviceToken", user.getFcmToken());
            request.put("email", user.getEmail());
            request.put("deviceId", getAndroidId());
            request.put("deviceName", "ANDROID");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return request.toString();
    }

    @OnClick(id = R.id.fb_login_button)
    public void onFbLogin(View v){
        // Disabled so repeated taps cannot start several logins; onFailure(Response, String) and
        // fbLoginError enable it again.
        v.setEnabled(false);
        v.setClickable(false);
        startLoader();

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        logEvent("FACEBOOK_LOGIN", "FBLoginScreen");
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Undoes onGoogleSignIn's loader and disabled button so the user can retry.
        cancelLoader();
        google_login_button.setEnabled(true);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Fetches the token again on every resume; a failed task only logs a warning and leaves
        // the previous value.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
                {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task)
                    {
                        if (!task.isSuccessful())
                        {

                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        fcmToken = task.getResult().getToken();
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case OUR_REQUEST_CODE:
                // Re-enabled before the result is examined, so the button works again even when
                // sign-in was cancelled or failed.
                google_login_button.setEnabled(true);
                cancelLoader();
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null)
                {
                    // A result without an account is dropped silently and no login request is
                    // sent.
                    if (result.getSignInAccount() != null)
                    {
                        handleSignInResult(result);
                    }
                }
                break;

        }

    }


    private void handleSignInResult(GoogleSignInResult result)
    {
        if (result.isSuccess())
        {


            GoogleSignInAccount acct = result.getSignInAccount();
            // A Google account without an email is not logged in.
            if (acct.getEmail() != null)
            {
                user = new AuthorizedUser();
                user.setEmail(acct.getEmail());
                String name;
                // If the given name is missing or the literal "null", the part of the email before
                // "@" is used instead.
                if (acct.getGivenName() != null && !acct.getGivenName().equalsIgnoreCase("null"))
                {
                    name = acct.getGivenName();
                } else
                {
                    name = acct.getEmail().substring(0, acct.getEmail().indexOf("@"));
                }
                user.setFirstName(name);
                user.setLastName(acct.getFamilyName());
                user.setType_of_login(AccountType.GOOGLE.toString().toUpperCase());
                user.setId(acct.getId());
                user.setFcmToken(fcmToken);

                GoogleSignIn.getLastSignedInAccount(this);


                // Looks up birth date and gender for the account's email. onStart shows the
                // loader, and either outcome hides it and sends the login. Any gender other than
                // FEMALE (ignoring case) is sent as MALE. On failure, gender and date of birth are
                // left unset by this code.
                GoogleConnectivity connectivity = new GoogleConnectivity(this, result.getSignInAccount().getEmail());
                connectivity.setOnGoogleDetails(new GoogleConnectivity.OnGoogleDetails()
                {
                    @Override
                    public void onSuccess(String date, String gender)
                    {
                        cancelLoader();
                        if (!gender.equalsIgnoreCase("FEMALE"))
                        {
                            gender = "MALE";
                        }
                        user.setGender(gender);
                        user.setDateOfBirth(date);
                        NetworkAccess.loginOrSignUp(LoginActivity.this, getUserCapturedInformation());
                    }

                    @Override
                    public void onFailure()
                    {
                        cancelLoader();
                        NetworkAccess.loginOrSignUp(LoginActivity.this, getUserCapturedInformation());
                    }

                    @Override
                    public void onStart()
                    {
                        startLoader();
                    }
                });
                connectivity.execute();


            }
        }

    }


    /**
     * Fills the coordinates from the server location only when one is known and either coordinate
     * is 0.0. For example, latitude 0.0 with longitude 12.5 causes both to be replaced.
     */
    public void loadLocationDetails()
    {
        if (this.fmcLocation != null)
        {
            if (longitude == 0.0 || latitude == 0.0)
            {
                longitude = fmcLocation.getLongitude();
                latitude = fmcLocation.getLatitude();
            }

        }
    }

    /**
     * Builds the login or sign-up JSON from `user`, so `user` must be set first. A first name that
     * is missing or "null" becomes the email's local part and is not encoded; otherwise it is
     * URL-encoded as UTF-8, so "Mary Ann" becomes "Mary+Ann". The fallback expects an email
     * containing "@".
     */
    private String getUserCapturedInformation()
    {
        loadLocationDetails();
        String firstName = user.getFirstName();
        if (firstName == null || firstName.equalsIgnoreCase("null"))
        {
            firstName = user.getEmail().substring(0, user.getEmail().indexOf("@"));
        } else
        {
            try
            {
                firstName = URLEncoder.encode(firstName, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        String lastName = user.getLastName();
        if (lastName == null || lastName.equalsIgnoreCase("null"))
        {
            // A last name that is missing or "null" is sent as "--", which is different from the
            // "." sent for an empty one below.
            lastName = "--";
        } else
        {
            try
            {
                lastName = URLEncoder.encode(lastName, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        // With no FCM token yet, the account id fills the deviceToken field so it is never empty.
        if (user.getFcmToken() == null || user.getFcmToken().isEmpty())
        {
            user.setFcmToken(user.getId());
        }
        JSONObject request = new JSONObject();
        try
        {
            request.put("accountId", user.getId());
            request.put("accountType", user.getType_of_login());
            request.put("deviceToken", user.getFcmToken());
            request.put("email", user.getEmail());
            request.put("firstName", firstName);
            request.put("lastName", lastName.isEmpty() ? "." : lastName);
            request.put("latitude", latitude);
            request.put("longitude", longitude);
            request.put("deviceName", "ANDROID");
            request.put("deviceId", getAndroidId());
            request.put("gender", user.getGender());
            request.put("dob", user.getDateOfBirth());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return request.toString();
    }


    @OnClick(id = R.id.google_login_button)
    public void onGoogleSignIn(View v)
    {
        // Disabled until onActivityResult or onConnectionFailed enables it again.
        google_login_button.setEnabled(false);
        startLoader();
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(intent, OUR_REQUEST_CODE);
        logEvent("GOOGLE_LOGIN", "GOOGLELoginScreen");
    }


    /**
     * Shows the loader on every call, but opens the gender sheet only once. The sheet reports back
     * through onUpdate, which sends the gender update, and a successful GENDER_UPDATE moves on to
     * profile picture capture.
     */
    private void captureGender()
    {
        startLoader();
        if (!isLoadedBefore)
        {
            isLoadedBefore = true;
            try
            {

                BasicProfileSheetDialogFragment bottomSheetDialogFragment = new BasicProfileSheetDialogFragment();

                bottomSheetDialogFragment.setOnGenderUpdate(this);

                bottomSheetDialogFragment.show(getSupportFragmentManager(),
                        "bptagInfo");


            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Response response)
    {
        super.onFailure(response);

    }

    @Override
    public void onFailure(Response response, String tag)
    {
        super.onFailure(response, tag);
        // Re-enables the Facebook button whichever request failed.
        fb_login_button.setEnabled(true);
        fb_login_button.setClickable(true);

        if (tag.equalsIgnoreCase(NetworkRequestParameter.GENDER_UPDATE.toString()))
        {
            // Lets the next captureGender call show the sheet again after a failed gender update.
            this.isLoadedBefore = false;
        }
    }

    @Override
    public void fbLoginError(FacebookException exception)
    {
        cancelLoader();
        fb_login_button.setEnabled(true);
        fb_login_button.setClickable(true);
        // A null exception only re-enables the button and shows no message.
        if (exception != null)
        {
            displayMessage("Seems to be an error with Facebook. Please try again later");
        }
    }

    @Override
    public void onUpdate(String request)
    {
        // Forwards the request string built by the gender sheet; the reply arrives in onFinish or
        // onFailure under GENDER_UPDATE.
        NetworkAccess.updateGenderInformation(this, request);
    }

    @Override
    public void onDismiss()
    {
        logEvent("GENDER_DISMISS", "GENDER_DISMISS");
    }

    @Override
    public void onCancelProgress()
    {
        // Lets the sheet hide the loader that captureGender started.
        this.cancelLoader();
    }
}
