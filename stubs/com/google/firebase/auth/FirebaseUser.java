// Stand-in for Firebase Auth, a sign-in service that no registry serves: it signs in anonymously or with
// a Google or Facebook credential, without a server, and keeps the signed-in user in the process.
// A user has only an id here: no server gives a name, an e-mail or a photo.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() { return mUid; }

    public String getDisplayName() { return null; }

    public String getEmail() { return null; }

    public Uri getPhotoUrl() { return null; }
}
