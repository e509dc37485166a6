/*
 * Abstract base for screens that sign in through Facebook. onCreate builds a CallbackManager and
 * registers a LoginManager callback on it, and onActivityResult forwards results to that manager
 * so the SDK can complete the login. A successful login starts a Graph "me" request for a fixed
 * field list and hands the returned user JSON to the subclass's loadUserInformation(JSONObject).
 * Cancel and error both end in the subclass's fbLoginError, with null for a cancel.
 */
package com.app.findmycrush.activities;

import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Base screen that handles the Facebook sign in and hands the fetched user profile
 * to the subclass.
 */
public abstract class UserLaunchActivity extends AbstractActivity {

    private String TAG = "LoginScreen";
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before registerCallback uses it and before onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();
        registerCallback();
    }

    /**
     * This method used to register the Facebook sign in object
     */
    private void registerCallback() {

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        logEvent("FB_SUCESS_FETCH","FB_SUCESS_FETCH");
                        loadUserInformation(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        logEvent("FB_CANCEL","FB_CANCEL");
                       // Null tells the subclass the login was cancelled rather than failed.
                       fbLoginError(null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.printStackTrace();
                        if (error instanceof FacebookAuthorizationException) {
                            // After an authorization error, any current token is logged out before
                            // the error is reported.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                        logEvent("FB_ERROR","FB_ERROR");
                        fbLoginError(error);
                    }
                });
    }

    /**
     * This method used to retrieve the Facebook logged in details of the user
     *
     * @param accessToken
     */
    private void loadUserInformation(final AccessToken accessToken) {
        // The loader is cancelled in the Graph callback whatever the outcome.
        startLoader();
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user,
                                            GraphResponse graphResponse) {
                        cancelLoader();
                        if (graphResponse.getError() != null) {
                            displayMessage(graphResponse.getRawResponse());
                        } else {
                            // A profile without an email is dropped: the subclass is not called
                            // and no message is shown.
                            if (user.has("email")) {
                                loadUserInformation(user);
                            }
                        }
                    }
                });
        Bundle params = new Bundle();
        // Field list the Graph request asks for; the subclass receives whatever of these the
        // response contains.
        params.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Looks up the addresses for a fixed coordinate; the result is not used.
     */
    protected void getLocation() {
        Geocoder geocoder = new Geocoder(this);
        try {
            geocoder.getFromLocation(0, 0, 2);

        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to callbackManager first so the FacebookCallback above receives the login
        // outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called with a JSONObject, so it resolves to this abstract overload and not the private
     * AccessToken one.
     */
    protected  abstract  void loadUserInformation(JSONObject user);

    public abstract void fbLoginError(FacebookException error);

}
