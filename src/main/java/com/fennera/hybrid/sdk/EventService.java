/*
 * Keeps a started, unbound service running so it can receive screen-on and screen-off broadcasts
 * through a ServiceReceiver. It stops when the stored Key.MCOVER_CLICKED preference becomes true.
 * onCreate and onStartCommand both register the receiver through the single mReceiver field, so at
 * most one registration exists, and onDestroy removes it. On Android O and later the service moves
 * itself to the foreground. It returns START_STICKY, and when its task is removed it schedules its
 * own restart five seconds later through AlarmManager.
 */
package com.fennera.hybrid.sdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.fennera.hybrid.core.PrefUtil;
import com.fennera.hybrid.core.SdkLog;

public class EventService extends Service {

    private static final String TAG = "EventService";
    /**
     * Holds the registered receiver, or null when none is registered; every register and
     * unregister checks it first.
     */
    private BroadcastReceiver mReceiver;




    @Override
    public void onCreate() {
        super.onCreate();
        // A fresh instance starts with null here, so this only matters if onCreate runs again on
        // the same object.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // stopSelf only requests a stop, so execution continues and the receiver is still
        // registered; onDestroy later removes it.
        if(PrefUtil.getBoolean2(getApplicationContext(),Key.MCOVER_CLICKED)){
            //클릭시 stopself
            stopSelf();
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        mReceiver = new ServiceReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SdkLog.debug("EventService onStartCommand");
        if(PrefUtil.getBoolean2(getApplicationContext(),Key.MCOVER_CLICKED)){
            //클릭시 stopself
            stopSelf();
        }
        // Used as the foreground notification id, which must not be 0, and kept to 1–10000. For
        // example, 1700000012345 ms gives 2346.
        int notificationId = (int)(System.currentTimeMillis() % 10000) + 1;
        // A builder that takes a channel id needs API 26, so older releases run as a plain started
        // service without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, "EventService")
                    .build();
            startForeground(notificationId, notification);
        }
        // onCreate normally registered one already, so this branch runs only if the field was
        // cleared.
        if (mReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            mReceiver = new ServiceReceiver();
            registerReceiver(mReceiver, intentFilter);
        }
        // Asks the system to recreate the service after it is killed, which calls onStartCommand
        // again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SdkLog.debug("onTaskRemoved()");
        // Once the clicked flag is stored, no restart is scheduled, so removing the task ends the
        // service.
        if(!PrefUtil.getBoolean2(getApplicationContext(),Key.MCOVER_CLICKED)){
            // FLAG_ONE_SHOT lets this PendingIntent be delivered once; the calls below reuse it,
            // so a later call replaces the earlier alarm for the same intent.
            PendingIntent restartService = PendingIntent.getService(this, 1, new Intent(getApplicationContext(), EventService.class), PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Every branch uses ELAPSED_REALTIME_WAKEUP at now plus 5000 ms, so the restart can
            // wake a sleeping device about five seconds later.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, restartService);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 this form fires on time even while the device is idle.
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, restartService);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, restartService);
                    // On API 19 to 22 the service is also started at once, without waiting for the
                    // alarm.
                    startService(new Intent(getApplicationContext(), EventService.class));
                } else {
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, restartService);
                }

            }
        }
        super.onTaskRemoved(rootIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 서비스 정지
        stopForeground(true);
        SdkLog.debug("onDestroy()");
        // Clears the receiver registered by onCreate or onStartCommand so it does not outlive the
        // service.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
