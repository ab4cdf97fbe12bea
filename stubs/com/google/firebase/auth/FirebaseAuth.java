// Stand-in for Firebase Auth, a sign-in service that no registry serves: it signs in anonymously or with
// a Google or Facebook credential, without a server, and keeps the signed-in user in the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;
    private static FirebaseApp sApp;

    private FirebaseUser mUser;

    // one for the default app, as Firebase keeps it
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sApp != app) {
            sInstance = new FirebaseAuth();
            sApp = app;
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mUser;
    }

    public Task<AuthResult> signInAnonymously() {
        mUser = new FirebaseUser(UUID.randomUUID().toString());
        return Tasks.forResult(null);
    }

    // the same credential gives the same user
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        byte[] key = (credential.getProvider() + ":" + credential.mToken).getBytes(StandardCharsets.UTF_8);
        mUser = new FirebaseUser(UUID.nameUUIDFromBytes(key).toString());
        return Tasks.forResult(null);
    }
}
