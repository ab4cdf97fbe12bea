// Stand-in for Firebase Auth, a sign-in service that no registry serves: it signs in anonymously or with
// a Google or Facebook credential, without a server, and keeps the signed-in user in the process.
package com.google.firebase.auth;

public class AuthCredential {
    private final String mProvider;
    final String mToken;

    AuthCredential(String provider, String token) {
        mProvider = provider;
        mToken = token;
    }

    public String getProvider() { return mProvider; }
}
