/*
 * Gives access to the running service through a static reference set in onCreate and cleared in
 * onDestroy, so getInstance returns null whenever no instance is alive. Each start command
 * schedules one delayed post on a main-looper Handler. deletePendingNotifications, also run by
 * onDestroy, cancels every post that has not run yet. Notification ids come from a static counter,
 * and each id doubles as its tap PendingIntent's request code.
 */
package com.norrotia;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tortevan.ginrummy.R;

import org.cocos2dx.javascript.AppActivity;

/**
 * Keeps each local notification that it is started with until its time, then posts it; a tap opens
 * AppActivity with the notification's data.
 */
public class NotificationTimerService extends Service {
    private static final String CHANNEL_ID = "local";

    private static NotificationTimerService _instant = null;
    /**
     * Pre-incremented before use, so the first notification gets id 1.
     */
    private static int nNotificationID = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static NotificationTimerService getInstance() {
        return _instant;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instant = this;
    }

    @Override
    public void onDestroy() {
        deletePendingNotifications();
        _instant = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            // seconds since 1970, a double or a float
            double time = ((Number) intent.getExtras().get("time")).doubleValue();
            // For example, a time of 1000.5 with a current time of 940.5 gives 60 seconds, which
            // is posted 60000 ms later. A time already past gives a negative delay, which the
            // Handler treats as due at once.
            double delay = time - AppHelper.getInstance().getCurrentTime();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    showNotification(intent);
                }
            }, (long) (delay * 1000));
        }
        // With START_NOT_STICKY the system does not recreate a killed service, and its pending
        // posts go with it.
        return START_NOT_STICKY;
    }

    // drops the notifications not yet shown
    public void deletePendingNotifications() {
        // The null token removes every callback and message on this Handler, that is, every
        // notification not yet shown.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showNotification(Intent intent) {
        int id = ++nNotificationID;
        Intent tap = new Intent(this, AppActivity.class);
        tap.putExtra("source", "notification");
        tap.putExtra("data", intent.getStringExtra("data"));
        // A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting the
        // "data" extra of another notification's tap intent.
        PendingIntent pending = PendingIntent.getActivity(this, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int icon = AppHelper.getInstance().getResourceID(intent.getStringExtra("iconName"));
        // A result of 0 is treated as "no such resource", and the app's own icon is used instead.
        if (icon == 0) icon = getApplicationInfo().icon;

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Creating the channel with the same id again is harmless, so it is simply done before
        // every post.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.app_name)).build());
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }/*end showNotification*/
}
