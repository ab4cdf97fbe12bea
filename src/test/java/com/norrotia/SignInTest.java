/*
 * Checks the guest, Google and Facebook sign-in routes that StaticHelper offers. Each route posts
 * onNativeLoginCompleted() to JS whether it succeeds or is cancelled, so the outcome must be read
 * from isLoggedIn. The Google and Facebook tests take the screen that the login started from
 * Robolectric's shadow activity and hand it back a cancelled result, as if the user had closed it.
 */
package com.norrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String LOGGED_IN = "onNativeLoginCompleted()";

    @Test
    public void guestSignsIn() {
        TestApp.start(null);
        assertFalse(StaticHelper.isLoggedIn());
        StaticHelper.loginAsGuest();
        assertTrue(TestApp.js().contains(LOGGED_IN));
        assertTrue(StaticHelper.isLoggedIn());
        assertFalse(StaticHelper.getUserInfo("ID").isEmpty());
        // getUserInfo answers an empty string, not null, for a field that sign-in left unset.
        assertEquals("", StaticHelper.getUserInfo("Age"));
    }

    @Test
    public void cancelledGoogleSignInEndsSignedOut() {
        ShadowActivity activity = shadowOf(TestApp.start(null).get());
        StaticHelper.setGoogleClientID("1234-abc.apps.googleusercontent.com");
        StaticHelper.loginByGoogleSignIn();
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        // The request code is checked so that the cancelled result below comes back under the code
        // the Google sign-in started with.
        assertEquals(FirebaseHelper.RC_GOOGLE_SIGN_IN, screen.requestCode);
        // RESULT_CANCELED with no data intent plays the user closing the sign-in screen.
        activity.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(TestApp.js().contains(LOGGED_IN));
        assertFalse(StaticHelper.isLoggedIn());
    }

    @Test
    public void cancelledFacebookLoginEndsSignedOut() {
        ShadowActivity activity = shadowOf(TestApp.start(null).get());
        StaticHelper.loginByFacebook();
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        // Facebook login opens the SDK's own FacebookActivity, and its class name identifies the
        // started screen.
        assertEquals(FacebookActivity.class.getName(), screen.intent.getComponent().getClassName());
        activity.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(TestApp.js().contains(LOGGED_IN));
        assertFalse(StaticHelper.isLoggedIn());
    }
}
