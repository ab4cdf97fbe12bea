/*
 * Builds the Google sign-in client used by FirebaseHelper.signInByGoogle, asking for an ID token
 * for AppHelper's client ID and for the user's email. init must run before that sign-in starts;
 * until then mSignInClient is null.
 */
package com.norrotia;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleSignInHelper {
    private static GoogleSignInHelper _instant = null;

    public GoogleSignInClient mSignInClient = null;

    public static GoogleSignInHelper getInstance() {
        if (_instant == null) {
            _instant = new GoogleSignInHelper();
        }
        return _instant;
    }

    public void init() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppHelper.getInstance().getGoogleClientID())
                .requestEmail()
                .build();
        mSignInClient = GoogleSignIn.getClient(AppHelper.getInstance().getContext(), options);
    }/*end init*/
}
