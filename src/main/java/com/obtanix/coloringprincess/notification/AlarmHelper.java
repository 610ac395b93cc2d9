/*
 * Schedules a daily repeating broadcast back to this same receiver and, on each delivery, posts a
 * reminder notification while fewer saved pictures exist than the fixed total. Only the Context
 * constructor sets the alarm service and pending intent, so an instance built with the no-argument
 * constructor supports onReceive and the counters but not initAlarm or cancelAlarm.
 */
package com.obtanix.coloringprincess.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.infocombinat.coloringlib.ImageSaver;

public class AlarmHelper extends BroadcastReceiver {

    private AlarmManager alarmMgr;
    private PendingIntent pendingIntent;

    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which still fits in int
     * arithmetic.
     */
    private static final long PERIOD = 1000 * 60 * 60 * 24;

    public AlarmHelper() {
    }

    public AlarmHelper(Context context) {
        // Ставим будильник
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmHelper.class);
        // Request code 0 with the same explicit intent matches the same PendingIntent each time,
        // so a new helper can cancel an alarm set by an earlier one.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public void cancelAlarm() {
        alarmMgr.cancel(pendingIntent);
    }

    public void initAlarm(){
        // First fires one period from now, then every period; RTC_WAKEUP wakes the device.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + PERIOD,
                PERIOD,
                pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getImagesCount(context) < getTotalImagesCount())
            new ReminderNotifications().MyNotification(context);
    }

    public int getImagesCount(Context context) {
        ImageSaver imageSaver = new ImageSaver(context);
        imageSaver.setDirectoryName("bitmaps");

        int count = imageSaver.filesListCount();
        // each picture is stored as two files
        if (count != 0) {
            // Integer division: 7 files count as 3 pictures.
            count = count / 2;
        }

        return count;
    }

    public int getTotalImagesCount(){
        return 64;
    }
}
