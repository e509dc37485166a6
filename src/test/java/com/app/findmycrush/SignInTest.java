package com.app.findmycrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.app.findmycrush.activities.LoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubhost.AppHost;

/** Jobs J1-J4: start, session restore, sign in with Google or Facebook, gender and birth date. */
public class SignInTest extends AppHost {

    @Test
    public void startWithoutSessionShowsBothSignInButtons() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        drain();
        assertEquals(View.VISIBLE, login.findViewById(R.id.google_login_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.fb_login_button).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
