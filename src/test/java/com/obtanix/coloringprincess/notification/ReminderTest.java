/*
 * Checks the daily reminder alarm and the notification it posts. The first test expects an alarm
 * to be scheduled already once the application has started. It fires the alarm's PendingIntent,
 * inspects notification 101, then cancels the alarm through AlarmHelper. The second test calls
 * AlarmHelper.onReceive directly while the "bitmaps" directory holds saved picture files, and
 * shows that no reminder is posted when all 64 pictures are saved.
 */
package com.obtanix.coloringprincess.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obtanix.coloringprincess.MainActivity;
import com.obtanix.coloringprincess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startSchedulesDailyReminderThatOpensMainActivity() throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The test makes no scheduling call; the alarm is expected to be set during application
        // start.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // The trigger time minus one interval must be within a minute of now, so the first alarm
        // fires about one day out.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - alarm.getIntervalMs() - System.currentTimeMillis()) < 60_000);

        // Sending the PendingIntent delivers the broadcast, and idle runs the receiver on the main
        // looper.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(101);
        assertEquals(app.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.notification_text), shadowOf(notification).getContentText());
        assertEquals("10001", notification.getChannelId());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Exactly one alarm before cancelAlarm and none after, so cancelling removes the alarm set
        // at start.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        new AlarmHelper(app).cancelAlarm();
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void noReminderWhenAllPicturesAreColoured() throws Exception {
        File dir = app.getDir("bitmaps", Context.MODE_PRIVATE);
        // Creates empty pic_i.png and pic_im.png files for indices 0 to 63; asserting
        // createNewFile also proves none existed before.
        for (int i = 0; i < 64; i++) {
            assertTrue(new File(dir, "pic_" + i + ".png").createNewFile());
            assertTrue(new File(dir, "pic_" + i + "m.png").createNewFile());
        }
        new AlarmHelper().onReceive(app, new Intent(app, AlarmHelper.class));
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notificationManager).size());

        // Deleting only picture 63's full image, with its thumbnail still present, is enough for
        // the reminder to post again.
        new File(dir, "pic_63.png").delete();
        new AlarmHelper().onReceive(app, new Intent(app, AlarmHelper.class));
        assertEquals(1, shadowOf(notificationManager).size());
    }
}
