/*
 * Receives push messages and token changes. A message's "data" value is kept in a static field
 * that each later message overwrites, and a new token is stored in FirebaseHelper before
 * StaticHelper.saveFCMToken is called.
 */
package com.norrotia;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    // the "data" of the latest push message, read by StaticHelper.getNotificationData
    public static String mesgData = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mesgData = remoteMessage.getData().get("data");
    }

    @Override
    public void onNewToken(String token) {
        FirebaseHelper.getInstance().stFCMToken = token;
        StaticHelper.saveFCMToken();
    }
}
