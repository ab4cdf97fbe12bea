/*
 * Exercises StaticHelper's device-facing calls against a Robolectric AppActivity: locale and
 * thread facts, permission answers fed back through onRequestPermissionsResult, photo picking and
 * cropping, clipboard, vibration, the screen-on flag, links, app opening, review and mail,
 * background and foreground reports, and preferences. Each test starts with TestApp.start(null).
 * Each then checks either the state that Robolectric's shadows record or the text TestApp.js()
 * returns.
 */
package com.norrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Base64;
import android.view.WindowManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void appAndDeviceFacts() {
        TestApp.start(null);
        // Robolectric's default locale is English, hence "en".
        assertEquals("en", StaticHelper.getDeviceLanguage());
        assertEquals((int) Thread.currentThread().getId(), StaticHelper.getCurrentThreadID());
        StaticHelper.setTrafficThreadTag();
        // Expects the traffic tag to be the same int as the current thread id.
        assertEquals(StaticHelper.getCurrentThreadID(), TrafficStats.getThreadStatsTag());
        assertFalse(StaticHelper.hasNotchInScreen());
    }

    @Test
    public void storageAndMicrophonePermissionAnswersReachJs() {
        AppActivity activity = TestApp.start(null).get();
        StaticHelper.requestPermissions();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // A denied write answer must leave canWriteExternalStorage false and produce no
        // onPermissionGranted(); the granted answer below flips both.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{DENIED});
        assertFalse(StaticHelper.canWriteExternalStorage());
        assertFalse(TestApp.js().contains("onPermissionGranted()"));
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{GRANTED});
        assertTrue(StaticHelper.canWriteExternalStorage());
        assertTrue(TestApp.js().contains("onPermissionGranted()"));

        // Robolectric grants the app each permission that its manifest asks for: taken back here
        PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Renaming the manifest entry takes away the grant Robolectric gave, so
        // hasMicrophonePermission can be seen as false.
        int mic = Arrays.asList(app.requestedPermissions).indexOf(Manifest.permission.RECORD_AUDIO);
        app.requestedPermissions[mic] = "revoked";
        assertFalse(StaticHelper.hasMicrophonePermission());
        StaticHelper.grantMicrophonePermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{DENIED});
        assertTrue(TestApp.js().contains("onGrantMicrophone(false)"));
        // The entry is restored before the granted answer, so hasMicrophonePermission is true
        // afterwards.
        app.requestedPermissions[mic] = Manifest.permission.RECORD_AUDIO;
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{GRANTED});
        assertTrue(TestApp.js().contains("onGrantMicrophone(true)"));
        assertTrue(StaticHelper.hasMicrophonePermission());
    }

    @Test
    public void chosenPhotoIsCroppedToABase64Jpeg() {
        ShadowActivity activity = shadowOf(TestApp.start(null).get());
        StaticHelper.startChooseImage();
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The picker's result URI must reappear as the data of the crop intent started next.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
        assertEquals(Uri.parse("content://media/7"), crop.intent.getData());

        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The crop result carries the bitmap in its "data" extra.
        activity.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(TestApp.js().contains("onUserChoosePhotoFinished()"));
        byte[] jpeg = Base64.decode(StaticHelper.getUserPhotoData(), Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the decoded Base64 must begin with it.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void clipboardVibrationAndScreenOn() {
        AppActivity activity = TestApp.start(null).get();
        StaticHelper.copyToClipboard("table 12");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("table 12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        StaticHelper.vibrateDevice();
        // Expects a single 1000 ms vibration.
        assertEquals(1000, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        StaticHelper.disableScreenSaver();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        StaticHelper.enableScreenSaver();
        // enableScreenSaver must clear FLAG_KEEP_SCREEN_ON again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void linksAppsReviewAndMail() {
        ShadowActivity activity = shadowOf(TestApp.start(null).get());
        StaticHelper.openURL("https://example.com/rules");
        assertEquals(Uri.parse("https://example.com/rules"), activity.getNextStartedActivity().getData());

        StaticHelper.openApp("com.tortevan.omahapoker");
        // An installed package opens through its launch intent.
        assertEquals(AppActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        StaticHelper.openApp("com.example.absent");
        // A package that isn't installed falls back to its store page URI.
        assertEquals(Uri.parse("market://details?id=com.example.absent"), activity.getNextStartedActivity().getData());

        StaticHelper.openRateLink();
        TestApp.js();
        // openRateLink starts no activity directly, even after TestApp.js() is read.
        assertNull(activity.getNextStartedActivity());

        StaticHelper.showFeedbackForm("Help with chips");
        // The mail intent is wrapped in a chooser, so the SENDTO intent with the subject is read
        // from EXTRA_INTENT.
        Intent mail = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Help with chips", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backgroundAndForegroundAfterMoreThan30Seconds() throws Exception {
        ActivityController<AppActivity> app = TestApp.start(null);
        StaticHelper.jsEngineLoaded();
        app.pause();
        assertTrue(TestApp.js().contains("onNativeGoesBackground()"));
        // A quick pause and resume must not report onNativeGoesForeground().
        app.resume();
        assertFalse(TestApp.js().contains("onNativeGoesForeground()"));

        app.pause();
        // nBGTime is private, so it is reached by reflection.
        Field bgTime = StaticHelper.class.getDeclaredField("nBGTime");
        bgTime.setAccessible(true);
        // Shifting the stored background time 31000 back makes the resume that follows see more
        // than the 30 seconds in the test's name.
        bgTime.setLong(null, bgTime.getLong(null) - 31000);
        app.resume();
        assertTrue(TestApp.js().contains("onNativeGoesForeground()"));
    }

    @Test
    public void preferencesKeepAndRemoveAValue() {
        TestApp.start(null);
        AppHelper.getInstance().setPreferenceData("seat", "3");
        assertEquals("3", AppHelper.getInstance().getPreferenceData("seat"));
        // Setting null removes the value, and a missing key reads back as "".
        AppHelper.getInstance().setPreferenceData("seat", null);
        assertEquals("", AppHelper.getInstance().getPreferenceData("seat"));
    }
}
