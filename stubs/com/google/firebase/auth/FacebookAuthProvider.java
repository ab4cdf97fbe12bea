// Stand-in for Firebase Auth, a sign-in service that no registry serves: it signs in anonymously or with
// a Google or Facebook credential, without a server, and keeps the signed-in user in the process.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
