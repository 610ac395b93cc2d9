/*
 * Builds and posts one reminder notification that opens MainActivity when tapped, with the app
 * icon, vibration, lights and the default sound. On Android 8.0 and later it first registers a
 * high-importance channel and binds the notification to it. Because the notify id is fixed, each
 * call replaces the previous reminder instead of adding another.
 */
package com.obtanix.coloringprincess.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.obtanix.coloringprincess.MainActivity;
import com.obtanix.coloringprincess.R;

class ReminderNotifications {

    private NotificationManager notificationManager;

    /**
     * Used as the notification channel id, not as the id passed to notify.
     */
    private static final String NOTIFY_ID = "10001";

    //Этот массив задает последовательность виброзвонка
    final long[] DEFAULT_VIBRATE_PATTERN = {0, 250, 250, 250};

    void MyNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and replaces its extras
        // with this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.icon_status)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.icon)) // большая картинка
                .setVibrate(DEFAULT_VIBRATE_PATTERN) // установим вибрирование
                .setLights(Color.WHITE, 2000, 3000) // Белый светодиод, 2000ms on, 3000ms off.
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setTicker(context.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.notification_title)) // Заголовок уведомления
                .setContentText(context.getString(R.string.notification_text));

        // Stored in a field, but it is looked up afresh on every call.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // В версиях Android 8.0 и выше нужно создавать канал уведомлений
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating an existing channel on each call is allowed. From Android 8.0 the
            // channel's settings, such as the red light here, take the place of the builder's
            // lights, sound and vibration.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFY_ID, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            builder.setChannelId(NOTIFY_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //Для обратной совместимости будем проверять версию SDK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Fixed id 101, so the new notification overwrites any shown reminder.
            notificationManager.notify(101, builder.build());
        } else {
            // getNotification is the older name of build for releases before Jelly Bean.
            notificationManager.notify(101, builder.getNotification());
        }

    }
}
