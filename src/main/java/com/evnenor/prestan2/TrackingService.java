package com.evnenor.prestan2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app in the foreground while TrackingController2 receives location updates.
 */
public class TrackingService extends Service {

    private static final String CANAL = "rastreo";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // TrackingController2 starts this service only from API 26 on, where channels exist.
        NotificationChannel canal = new NotificationChannel(CANAL, getString(R.string.rastreo), NotificationManager.IMPORTANCE_LOW);
        // Creating a channel that already exists does nothing, so repeating it on every start is
        // harmless.
        getSystemService(NotificationManager.class).createNotificationChannel(canal);
        Notification notificacion = new Notification.Builder(this, CANAL)
                .setSmallIcon(R.drawable.ic_notificacion)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.rastreo_activo))
                .build();
        // A foreground notification id must not be 0.
        startForeground(1, notificacion);
        // START_STICKY has the system restart the service after killing it, with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
