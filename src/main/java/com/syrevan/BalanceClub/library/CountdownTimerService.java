/*
 * A main-thread Handler posts tick once a second. Each tick lowers the static seconds and either
 * broadcasts and notifies the new value or, at zero, stops the service. onDestroy cancels the
 * pending tick and the notification, then sends "STOPPED" unless canceledOnStart is set. The
 * static fields are shared with the screen and are read on every send.
 */
package com.syrevan.BalanceClub.library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.syrevan.BalanceClub.R;

/**
 * Counts an exercise's work or rest time down from seconds, once a second, and tells the screen
 * through the local broadcast "time_info": VALUE is the seconds left, "STOPPED" when it ends.
 * The caller sets the static fields before starting it; canceledOnStart marks a stop that only
 * restarts the countdown, which sends no "STOPPED".
 */
public class CountdownTimerService extends Service {

    /**
     * Every start clears it, so it must be set again before each stop that should stay silent.
     */
    public static boolean canceledOnStart = false;
    public static int seconds = 0;
    public static String nomeExercicio = "";
    public static String label = "";
    public static String tipoPlanoTreino = "";
    public static String idExercicio = "";

    private static final String CHANNEL = "countdown";
    private static final int NOTIFICATION = 5003;
    private final Handler handler = new Handler();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Starting from seconds 3, the broadcasts are "3" at start, then "2" and "1"; the next
            // tick reaches 0 and stops without sending "0".
            seconds--;
            if (seconds <= 0) {
                seconds = 0;
                stopSelf();
            } else {
                send(String.valueOf(seconds));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        canceledOnStart = false;
        // A second start drops the pending tick, so only one chain of ticks runs and the count
        // restarts from the new seconds.
        handler.removeCallbacks(tick);
        send(String.valueOf(seconds));
        handler.postDelayed(tick, 1000);
        // The service is not recreated if the process dies.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION);
        if (!canceledOnStart) send("STOPPED");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void send(String value) {
        Intent intent = new Intent("time_info");
        intent.putExtra("VALUE", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (value.equals("STOPPED")) return;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does nothing, so doing it on every send changes
        // nothing after the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.time_label), NotificationManager.IMPORTANCE_LOW));
        manager.notify(NOTIFICATION, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_gcm_small)
                .setContentTitle(nomeExercicio)
                .setContentText(label + ": " + value)
                .setOnlyAlertOnce(true)
                .build());
    }
}
