/*
 * Wraps Firebase setup, sign-in and analytics in a lazily created singleton that gets its Activity
 * from AppHelper. init must run first. It starts Firebase and the Facebook SDK and fetches the
 * messaging token into stFCMToken, which MyFirebaseMessagingService also overwrites when the token
 * changes. Guest sign-in goes straight to Firebase. Google and Facebook sign-in first get a
 * provider token, turn it into a Firebase credential and pass it through signInWithCredential.
 * Success, cancel and caught failures all end in StaticHelper.onLoginFinished. The Google and
 * Facebook results arrive only when the activity result reaches onActivityResult.
 */
package com.norrotia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

public class FirebaseHelper {
    private static final String TAG = "FirebaseHelper";
    /**
     * Tags the Google sign-in activity so onActivityResult can tell its result apart. It must
     * differ from other request codes started from the same activity, such as RC_ACHIEVEMENT_UI
     * (9003).
     */
    public static final int RC_GOOGLE_SIGN_IN = 9001;

    private static FirebaseHelper _instant = null;

    /**
     * Stays null until the first Facebook sign-in, and until then onActivityResult forwards
     * nothing to Facebook.
     */
    private CallbackManager mCallbackManager = null;
    /**
     * Stays null until the token task succeeds or MyFirebaseMessagingService.onNewToken writes a
     * new token.
     */
    public String stFCMToken = null;

    public static FirebaseHelper getInstance() {
        if (_instant == null) {
            _instant = new FirebaseHelper();
        }
        return _instant;
    }

    public void init() {
        Activity act = AppHelper.getInstance().getContext();
        // ids from res/values
        FirebaseApp.initializeApp(act);
        FacebookSdk.sdkInitialize(act.getApplicationContext());

        // The fetch is asynchronous, so getFCMToken can still return null right after init.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                stFCMToken = task.getResult();
            } else {
                Log.d(TAG, "getToken failed: " + task.getException());
            }
        });
    }/*end init*/

    public String getFCMToken() {
        return stFCMToken;
    }

    public void signInAsGuest() {
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this::onSignInComplete);
    }

    public void signInByGoogle() {
        // Needs GoogleSignInHelper.init to have run first; until then mSignInClient is null.
        Intent intent = GoogleSignInHelper.getInstance().mSignInClient.getSignInIntent();
        AppHelper.getInstance().getContext().startActivityForResult(intent, RC_GOOGLE_SIGN_IN);
    }

    public void signInByFacebook() {
        // The callback is registered only on the first call, and later sign-ins reuse the same
        // manager and callback.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    signInWithCredential(FacebookAuthProvider.getCredential(result.getAccessToken().getToken()));
                }

                @Override
                public void onCancel() {
                    StaticHelper.onLoginFinished();
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d(TAG, "Facebook login failed: " + e);
                    StaticHelper.onLoginFinished();
                }
            });
        }
        // The answer comes back through onActivityResult into mCallbackManager, which then calls
        // one of the three callbacks above.
        LoginManager.getInstance().logInWithReadPermissions(AppHelper.getInstance().getContext(),
                Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            try {
                // getResult(ApiException.class) rethrows a failed sign-in as ApiException, whose
                // status code is logged.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                // The null argument is the access token, so the credential rests on the ID token
                // alone, which GoogleSignInHelper.init asked for with requestIdToken.
                signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
            } catch (ApiException e) {
                Log.d(TAG, "Google sign-in failed: " + e.getStatusCode());
                StaticHelper.onLoginFinished();
            }
        } else if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }/*end onActivityResult*/

    private void signInWithCredential(AuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this::onSignInComplete);
    }

    private void onSignInComplete(Task<AuthResult> task) {
        if (!task.isSuccessful()) {
            Log.d(TAG, "sign-in failed: " + task.getException());
        }
        // Runs on success and on failure alike, so callers learn the outcome from isLoggedIn
        // rather than from this call.
        StaticHelper.onLoginFinished();
    }

    public boolean isLoggedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /**
     * Accepts the keys "ID", "Name", "Email" and "Photo". With no signed-in user, an unknown key
     * or a null field the result is "", never null. For example, "Photo" for a user with no photo
     * URL gives "".
     */
    public String getUserInfo(String key) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String value = null;
        if (user != null) {
            if (key.equals("ID")) {
                value = user.getUid();
            } else if (key.equals("Name")) {
                value = user.getDisplayName();
            } else if (key.equals("Email")) {
                value = user.getEmail();
            } else if (key.equals("Photo") && user.getPhotoUrl() != null) {
                value = user.getPhotoUrl().toString();
            }
        }
        if (value == null) return "";
        return value;
    }/*end getUserInfo*/

    public void logEvent(String screen, String paramKey, float paramVal) {
        Bundle params = new Bundle();
        params.putFloat(paramKey, paramVal);
        // The screen string becomes the event name, with one float parameter. For example,
        // logEvent("lobby", "chips", 2.5f) logs event "lobby" with Bundle {chips=2.5}.
        FirebaseAnalytics.getInstance(AppHelper.getInstance().getContext()).logEvent(screen, params);
    }
}
