/*
 * Acts as one shared bridge between the game activity and platform services. The activity hands
 * itself in through setContext, then forwards lifecycle events, activity results, permission
 * results and launch intents here. Most methods read the stored activity, so setContext must run
 * before them, and several (getPackageName, getVersion, requestPermission, openApp's store
 * fallback aside) use it without a null check. Results that arrive later, such as a notification
 * payload from the launch intent or a cropped image, are kept in fields and then reported through
 * StaticHelper callbacks or read by the caller. Config strings live in memory only, while
 * preference data goes to the SharedPreferences file named after the package.
 */
package com.norrotia;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

/**
 * Implements the provider-install listener so setContext and onAppResume can pass this instance to
 * ProviderInstaller and receive its success or failure callback.
 */
public class AppHelper implements ProviderInstaller.ProviderInstallListener {
    /**
     * Request code for the recoverable provider error dialog; onActivityResult matches on it to
     * schedule a retry at the next resume.
     */
    private static final int ERROR_DIALOG_REQUEST_CODE = 100005;

    /**
     * Set from the manifest debuggable flag in setContext, not from a build constant; getVersion
     * appends "d" when true and the payment helper reads it to choose test mode.
     */
    public static boolean DEBUG_MODE;
    public static final int APP_ID_VIDEO_POKER = 0x65;
    public static final int APP_ID_CLASSIC_SLOTS = 0x68;

    /**
     * Stays at 0 unless onAppStart finds one of the two hard-coded package names.
     */
    public static int appID;

    /**
     * Created lazily on the first getInstance call, without synchronization.
     */
    private static AppHelper _gInstant = null;

    private AppActivity _pContext = null;
    private HashMap<String, String> pConfig = null;
    private String stNotificationData = null;
    /**
     * Set when the error dialog's result comes back and consumed by the next onAppResume.
     */
    private boolean mRetryProviderInstall;
    public static int PERMISSIONS_CODE = 1;
    public static final int ACTION_PICK_IMAGE = 100;
    public static final int ACTION_CROP_IMAGE = 101;
    private Uri uriClipUri = null;
    /**
     * Holds the last cropped image as JPEG bytes in unwrapped Base64; overwritten on each crop and
     * meant to be read after StaticHelper.onPickImageFinish fires.
     */
    public String base64ImageData = null;


    /**
     * Builds the instance and its config map on first use; later calls return the same object,
     * even before setContext has supplied an activity.
     */
    public static AppHelper getInstance() {
        if (_gInstant == null) {
            _gInstant = new AppHelper();
            _gInstant.init();
        }
        return _gInstant;
    }
    private void init() {
        pConfig = new HashMap<String,String>();
    }/*end init*/


    /**
     * Order matters here: DEBUG_MODE is set before the payment helper's init, which reads it to
     * pick test mode, and the activity is stored before getScreenSize reads its resources.
     */
    public void setContext(AppActivity pContext) {
        _pContext = pContext;
        mFrameLayout = _pContext.mFrameLayout;
        DEBUG_MODE = isDebugVersion(pContext);

        getScreenSize();

        //initialize SamsungPaymentHelper
        if ( StaticHelper.getDistributionChannel().equals("samsung")){
            SamsungPaymentHelper.getInstance().init(pContext);
        }

        //check if provider(SSL) is supported
        ProviderInstaller.installIfNeededAsync(pContext, this);

        // Tags network traffic from the calling thread with that thread's id for TrafficStats
        // accounting; other threads are not affected.
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
    }/*end setContext*/


    public Activity getContext(){
        return _pContext;
    }


    /**
     * Clears any pending scheduled notification since the app is now in front, then initializes
     * the Firebase and billing helpers and derives appID from the package name. If neither name
     * matches, appID keeps its previous value.
     */
    public void onAppStart(){
        //clear notification
        cancelExistNotification();

        FirebaseHelper.getInstance().init();
        GoogleBillingHelper.getInstance().init();

        String packageName = getPackageName();
        String packageNameClassicSlots = "com.wisee.classicslots";
        String packageNameVideoPoker = "com.wisee.videopoker";
        if ( packageName.equals(packageNameClassicSlots) ) {
            appID = APP_ID_CLASSIC_SLOTS;
        }
        if ( packageName.equals(packageNameVideoPoker) ){
            appID = APP_ID_VIDEO_POKER;
        }
    }

    public void onBackPressed(){
        StaticHelper.onBackPressed();
    }

    public void onAppPause(){
        StaticHelper.onGoesBackground();
    }
    /**
     * Cancels pending notifications on each return to the foreground, and retries the provider
     * install only if the error dialog's result arrived meanwhile; the flag is cleared either way,
     * so one dialog leads to at most one retry.
     */
    public void onAppResume(){
        cancelExistNotification();

        StaticHelper.onGoesForeground();

        if (mRetryProviderInstall){
            ProviderInstaller.installIfNeededAsync(_pContext, this);
        }

        mRetryProviderInstall = false;
    }

    /**
     * Returns null for unknown ids; values are kept only in memory and are lost when the process
     * ends.
     */
    public String getConfigString(String conf_id) {
        return pConfig.get(conf_id);
    }
    public void setConfigString(String id, String value){
        pConfig.put(id,value);
    }
    public String getGoogleClientID() {
        return getConfigString("google_client_id");
    }

    /**
     * A null value removes the key; commit writes synchronously, so the calling thread waits for
     * the write. Nothing happens when key is null or no activity is set yet.
     */
    public void setPreferenceData(String key, String value){
        if ( key == null ){
            return;
        }
        if ( _pContext == null){
            return;
        }
        SharedPreferences sharedPreferences = _pContext.getSharedPreferences(_pContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ( value == null ){
            editor.remove(key);
        }else {
            editor.putString(key, value);
        }

        editor.commit();
    }
    /**
     * Returns an empty string, not null, when the key is absent; null comes back only for a null
     * key or before setContext.
     */
    public String getPreferenceData(String key){
        if ( key == null ){
            return null;
        }
        if ( _pContext == null){
            return null;
        }
        SharedPreferences sharedPreferences = _pContext.getSharedPreferences(_pContext.getPackageName(), Context.MODE_PRIVATE );
        return sharedPreferences.getString(key, "");
    }



    /**
     * Reads FLAG_DEBUGGABLE from the application info; any exception leaves the result false.
     */
    public static boolean isDebugVersion(Context context) {
        boolean isDebuggable = false;

        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            isDebuggable = ( (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 );
        } catch (Exception e) {
        }

        return isDebuggable;
    }/*end isDebugVersion*/

    /**
     * Routes results by request code: a picked image starts the crop, a crop result yields the
     * bitmap from its extras, and any code not handled here goes to FirebaseHelper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AppHelper", "requestCode:" + requestCode);

        switch (requestCode) {
            case 100001:
                //already call from GoogleBillingHelper, wait for async callback
                break;
            case ACTION_PICK_IMAGE:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case ACTION_CROP_IMAGE:
                // process cropped image
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        onCropImageFinish(photo);
                    }
                }
                break;
            case ERROR_DIALOG_REQUEST_CODE:
                // No break follows, so after marking the retry control falls through and
                // FirebaseHelper also receives this result.
                mRetryProviderInstall = true;
                // also forwarded to FirebaseHelper
            default:
                FirebaseHelper.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }/*end onActivityResult*/


    /**
     * Only intents whose source extra equals "notification" store their data extra; the stored
     * value is null if that extra is missing.
     */
    public void onStartWithIntent(Intent intent) {
        //process scheduled local notification
        if (intent == null) {
            //not started through notification
            return;
        }

        String stSource = intent.getStringExtra("source");
        if (stSource == null || !stSource.equals("notification")) {
            return;
        }

        String stPushData = intent.getStringExtra("data");
        Log.d("AppHelper", "onStartWithIntent: data:" + stPushData);
        stNotificationData = stPushData;
    }


    /**
     * Hands out the stored payload once and clears it, so a second call returns null until another
     * notification launch stores new data.
     */
    public String getNotificationData() {
        //data only used once.
        if(stNotificationData==null)
            return null;

        String result = stNotificationData;
        stNotificationData = null;
        return result;
    }/*end getNotificationData*/


    public String getPackageName(){
       return  _pContext.getPackageName();
    }

    /**
     * For example versionName 1.2, versionCode 7 and a debuggable build give "v1.2d(7)"; if the
     * package lookup fails the result is "".
     */
    public String getVersion(){
        String version = "";
        PackageManager packageManager = _pContext.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            String stDebug = (DEBUG_MODE)?"d":"";
            version = "v"+packageInfo.versionName + stDebug + "("+packageInfo.versionCode+")";
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }/*end getVersion*/

    /**
     * Looks up a mipmap resource by name in this package; getIdentifier returns 0 when no such
     * resource exists.
     */
    public int getResourceID(String name) {
        ApplicationInfo appInfo = _pContext.getApplicationInfo();
        return _pContext.getResources().getIdentifier(name, "mipmap", appInfo.packageName);
    }/*end  getResourceID*/

    /**
     * Unix time in whole seconds; the division by 1000 truncates the milliseconds.
     */
    public long getCurrentTime() {
        long currentTime = (new Date()).getTime();
        return currentTime/1000;
    }

    public String getLanguage(){
        return _pContext.getResources().getConfiguration().locale.getLanguage();
    }
    public String getCountry(){
        return _pContext.getResources().getConfiguration().locale.getCountry();
    }


    /**
     * The service receives an absolute fire time in seconds, not the interval: fTimeInterval 60 at
     * current time 1000 puts time 1060.0 in the extras.
     */
    public void scheduleNotification(float fTimeInterval, String title, String content, String iconName, String pushData){
        Log.d("AppHelper", "scheduleNotification(" + fTimeInterval + ",'" + title +"')");

        Intent intent = new Intent(getContext(), NotificationTimerService.class);

        intent.putExtra("data",pushData);
        intent.putExtra("time", (double) fTimeInterval + getCurrentTime());

        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("iconName", iconName);

        getContext().startService(intent);
    }/*end scheduleNotification*/


    //stop schedule of notification if there are any
    public void cancelExistNotification(){
        // getInstance returns null when no service instance exists, and then there is nothing to
        // cancel.
        NotificationTimerService pService = NotificationTimerService.getInstance();
        if ( pService != null ){
            pService.deletePendingNotifications();
        }
    }/*end cancelExistNotification*/


    /**
     * Asks for both storage permissions if write is missing, or only read if write is held but
     * read is not; does nothing when both are granted. The answer comes back through
     * onRequestPermissionsResult under PERMISSIONS_CODE.
     */
    public void requestPermission(){
        if (ContextCompat.checkSelfPermission(_pContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(_pContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_CODE);
        } else if (ContextCompat.checkSelfPermission(_pContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(_pContext,  new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_CODE);
        }
    }
    public boolean hasExternalPermission(){
        if (ContextCompat.checkSelfPermission(_pContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(_pContext,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            return false;
        }

        return true;
    }

    /**
     * Checks through PackageManager against this package name rather than the ContextCompat check
     * used for storage.
     */
    public boolean hasMicrophonePermission(){
        PackageManager pm = _pContext.getPackageManager();
        int hasPerm = pm.checkPermission(Manifest.permission.RECORD_AUDIO, _pContext.getPackageName());
        return  hasPerm == PackageManager.PERMISSION_GRANTED;
    }

    public void grantMicrophonePermission(){
        ActivityCompat.requestPermissions(_pContext, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_CODE);
    }
    public boolean bWriteExternalStorage = false;
    /**
     * All request methods share PERMISSIONS_CODE, so results are told apart by permission name. A
     * READ_EXTERNAL_STORAGE result alone triggers no callback, and onGrantPermissions fires only
     * when write access is granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if ( requestCode == PERMISSIONS_CODE ){
            for(int i=0;i<permissions.length;i++) {
                String perm = permissions[i];
                int res = grantResults[i];
                if (perm.equals(Manifest.permission.RECORD_AUDIO)) {
                    StaticHelper.onMicrophonePermissionResult( res == PackageManager.PERMISSION_GRANTED );
                }else if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    bWriteExternalStorage = (res == PackageManager.PERMISSION_GRANTED);
                    if (bWriteExternalStorage) StaticHelper.onGrantPermissions();
                }
            }
        }/*end if*/
    }/*end onRequestPermissionsResult*/

    public FrameLayout mFrameLayout = null;
    public int nScreenWidth = 0;
    public int nScreenHeight = 0;
    public boolean bBestGoAds = false;

    /**
     * Stores the display metrics pixel size in the public fields; called from setContext so the
     * values exist once the activity is set.
     */
    public void getScreenSize(){
        DisplayMetrics dm = _pContext.getResources().getDisplayMetrics();
        nScreenWidth = dm.widthPixels;
        nScreenHeight = dm.heightPixels;
        Log.d("AppHelper", "screenSize:(" + nScreenWidth + ","+nScreenHeight+")");
    }/*end getScreenSize*/


    /**
     * True keeps the screen on while this window is visible; false clears the flag so the system
     * timeout applies again.
     */
    public void setScreenSaverState(boolean bSet){
        if ( _pContext == null ){
            return;
        }

        Log.d("AppHelper", "setScreenSaverState:" + bSet);

        if ( bSet ){
            _pContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            _pContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }/*end setScreenSaverState*/


    /**
     * Tries to launch the first launcher activity of the package. If the lookup throws, including
     * when the package is not installed or has no launcher activity so next() throws on the empty
     * list, control falls to the store details page.
     */
    public void openApp(String packageName){
        if ( _pContext == null )
            return;

        try {
            PackageManager manager = _pContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(info.packageName);
            List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String className = ri.activityInfo.name;
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName name = new ComponentName(packageName, className);
                launchIntent.setComponent(name);
                _pContext.startActivity(launchIntent);
                return;
            }
        } catch (Exception e) {}

        //now no such package, goto google play
        Uri uri = Uri.parse("market://details?id=" + packageName);
        // Reached only when the launch path did not return, and it runs outside the try block.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        _pContext.startActivity(intent);
    }/*end openApp*/


    // Provider install listener
    @Override
    public void onProviderInstalled() {
        Log.d("AppHelper", "onProviderInstalled");
    }/*end onProviderInstalled*/

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        if (availability.isUserResolvableError(errorCode)) {
            availability.showErrorDialogFragment(_pContext, errorCode, ERROR_DIALOG_REQUEST_CODE, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onProviderInstallerNotAvailable();
                }
            });
        }else{
            onProviderInstallerNotAvailable();
        }
    }/*end onProviderInstallFailed*/

    private void onProviderInstallerNotAvailable(){
        // This is reached if the provider cannot be updated for some reason.
        Log.d("AppHelper", "onProviderInstallerNotAvailable");
    }


    /**
     * Returns the same value as getLanguage.
     */
    public String getDeviceLanguage(){
        return _pContext.getResources().getConfiguration().locale.getLanguage();
    }


    /**
     * The chosen image comes back in onActivityResult under ACTION_PICK_IMAGE, which then starts
     * the crop.
     */
    public void startPickImage(){
        // 激活系统图库，选择一张图片
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setType("image/*");
        // 使用Intent.ACTION_GET_CONTENT这个Action
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 取得相片后返回本画面
        _pContext.startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTION_PICK_IMAGE);
    }

    /**
     * Requests a 1:1 crop scaled to 150 by 150 pixels, with the bitmap returned in the result
     * extras because return-data is true; the result comes back under ACTION_CROP_IMAGE.
     */
    public void startPhotoZoom(Uri uri) {
        Log.e("uri=====", "" + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // From Android N on, the crop activity needs read permission granted on the passed URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        uriClipUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/clip.jpg");
        Log.e("uriClipUri=====", "" + uriClipUri);

        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", false);

        _pContext.startActivityForResult(intent, ACTION_CROP_IMAGE);
    }

    /**
     * Compresses at JPEG quality 85, stores the Base64 text without line breaks, then notifies
     * StaticHelper. A null bitmap or any failure is caught and logged, and the previous
     * base64ImageData stays in place.
     */
    private void onCropImageFinish(Bitmap pImage) {
        try {
            //get base64 string
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            pImage.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            byte[] bytes = stream.toByteArray();
            base64ImageData = Base64.encodeToString(bytes, Base64.NO_WRAP);
            stream.close();

            StaticHelper.onPickImageFinish();
        } catch (Exception e) {
            Log.e("AppHelper", "onCropImageFinish failed!", e);
        }
    }
}
