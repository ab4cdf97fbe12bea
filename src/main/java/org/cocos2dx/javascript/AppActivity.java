/*
 * Hosts the game engine and hands lifecycle events, activity results, permission answers and the
 * back press to AppHelper. onCreate registers the activity with AppHelper before onAppStart and
 * before the launching intent is read, because the helpers reach their Activity through
 * AppHelper.getInstance().getContext().
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.norrotia.AppHelper;
import com.norrotia.StaticHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.getInstance().setContext(this);
        AppHelper.getInstance().onAppStart();
        AppHelper.getInstance().onStartWithIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // a tap on a notification while the game runs
        AppHelper.getInstance().onStartWithIntent(intent);
        String data = AppHelper.getInstance().getNotificationData();
        // A null result leaves JS untold.
        if (data != null) {
            StaticHelper.onStartFromNotification(data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.getInstance().onAppPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.getInstance().onAppResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish does not happen; AppHelper
        // alone decides what the back press does.
        AppHelper.getInstance().onBackPressed();
    }
}
