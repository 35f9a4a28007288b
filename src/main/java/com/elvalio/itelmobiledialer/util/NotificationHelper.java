/*
 * A single instance, built lazily from the application context, posts every notification the app
 * shows. The constructor registers one channel on API 26 and up, and build() uses that same
 * channel id for each notification. The foreground notification always takes id 1, and chat
 * notifications take ids counting up from 2. Every notification opens RootActivity through the
 * same PendingIntent.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * The app's notifications: the ongoing one that keeps DialerService in the foreground, and one per
 * incoming chat event. Tapping either opens the app.
 */
public final class NotificationHelper {
    /**
     * Used both to create the channel and to build each notification on API 26 and up, so the two
     * must keep the same id.
     */
    private static final String CHANNEL = "MobileDialer";
    private static NotificationHelper instance;
    private final Context context;
    private final NotificationManager manager;
    /**
     * Starts at 2 because attachService uses id 1. Incrementing on each post keeps one chat
     * notification from replacing the previous one.
     */
    private int nextId = 2;

    private NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        // Holding the application context keeps the singleton from keeping an Activity alive. The
        // lock makes concurrent first calls share one instance.
        if (instance == null)
            instance = new NotificationHelper(context.getApplicationContext());
        return instance;
    }

    private Notification build(String title, String text, boolean ongoing) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        // NEW_TASK is needed because the activity is started from a non-Activity context.
        Intent launch = new Intent(context, RootActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The ongoing notification cannot be swiped away and stays after a tap, while chat
        // notifications close when tapped. Request code 0 with the same intent gives every
        // notification one shared PendingIntent.
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
                .setOngoing(ongoing).setAutoCancel(!ongoing)
                .setContentIntent(PendingIntent.getActivity(context, 0, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }

    /** Puts the service in the foreground under the ongoing notification (id 1). */
    public void attachService(Service service) {
        service.startForeground(1, build(context.getString(R.string.app_name), "", true));
    }

    public void showNotification(String fromUser, String text) {
        manager.notify(nextId++, build(fromUser, text, false));
    }
}
