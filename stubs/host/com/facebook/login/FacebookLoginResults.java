package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;
import com.facebook.AccessToken;

/**
 * Host part (stand-in for Facebook's login dialog): builds the Intent that FacebookActivity returns
 * after a successful login. It lives in Facebook's package because LoginClient.Result's factories
 * are package-private in 8.2.0.
 */
public final class FacebookLoginResults {
    private FacebookLoginResults() {}

    public static Intent success(Intent startedFacebookActivityIntent, AccessToken token) {
        Bundle extras = startedFacebookActivityIntent.getBundleExtra("com.facebook.LoginFragment:Request");
        LoginClient.Request request = extras.getParcelable("request");
        return new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
    }
}
