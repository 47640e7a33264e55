/*
 * Covers the two reminders. One is the daily good-morning alarm, set at launch or, after a reboot,
 * through BootReceiver and BootService. The other is the hourly receiver, with its fallbacks when
 * posting fails. Alarms are read from the shadow AlarmManager and fired through their
 * PendingIntent, and the notification posted under id 1 is then read back.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RemindersTest extends AppTest {

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Checks the daily alarm, delivers it and returns what NotificationDaily posted. */
    private static Notification deliverDaily() throws PendingIntent.CanceledException {
        // The daily alarm repeats every INTERVAL_DAY at hour 5, at the current minute. At 04:30
        // the trigger is 05:30 today, an hour ahead; at 06:30 it is 05:30 tomorrow, 23 hours
        // ahead.
        ScheduledAlarm alarm = alarm(AlarmManager.RTC_WAKEUP);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(5, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(now.get(Calendar.MINUTE), trigger.get(Calendar.MINUTE));
        long ahead = alarm.getTriggerAtMs() - now.getTimeInMillis();
        // The next trigger may fall just under a second in the past, but it is never a full day or
        // more ahead.
        assertTrue(ahead > -1000 && ahead < AlarmManager.INTERVAL_DAY);
        // Firing the alarm broadcasts to NotificationDaily, which posts the notification it
        // carries under id 1.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        return shadowOf(notifications()).getNotification(1);
    }

    @Test
    public void startSchedulesTheDailyReminder() throws Exception {
        launch();
        Notification daily = deliverDaily();
        assertEquals(app().getString(R.string.notification_goodMorning), shadowOf(daily).getContentText());
    }

    @Test
    public void bootStartsBootServiceWhichSchedulesTheDailyReminder() throws Exception {
        Application application = (Application) app();
        // The boot broadcast only records a started service, so no daily alarm exists yet.
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());
        assertNull(alarm(AlarmManager.RTC_WAKEUP));
        // Robolectric does not run started services, so the test builds BootService and calls
        // onHandleIntent itself.
        Robolectric.buildService(BootService.class, started).create().get().onHandleIntent(started);
        assertEquals(app().getString(R.string.notification_goodMorning), shadowOf(deliverDaily()).getContentText());
    }

    /** A context whose first lookups of a system service fail. */
    private static Context failing(int lookups) {
        // left counts down on each lookup. With 1, only the first getSystemService call throws;
        // with 2, the first two do.
        int[] left = {lookups};
        return new ContextWrapper(app()) {
            @Override
            public Object getSystemService(String name) {
                if (left[0]-- > 0) {
                    throw new IllegalStateException(name + " is not up");
                }
                return super.getSystemService(name);
            }
        };
    }

    @Test
    public void hourlyPostsTheCarriedNotificationElseItsOwnElseToasts() {
        Intent intent = new Intent(app(), NotificationHourly.class)
                .putExtra(NotificationHourly.NOTIFICATION_ID, 3)
                .putExtra(NotificationHourly.NOTIFICATION, new Notification());
        // The carried notification is posted under the carried id, 3.
        new NotificationHourly().onReceive(app(), intent);
        assertNotNull(shadowOf(notifications()).getNotification(3));

        // Robolectric takes a missing notification, which a device refuses: a failing lookup stands for that.
        new NotificationHourly().onReceive(failing(1), intent);
        assertEquals("Freebitcoin 2.0", shadowOf(shadowOf(notifications()).getNotification(1)).getContentTitle());
        assertEquals(2, shadowOf(notifications()).size());

        // With two failed lookups, the fallback fails as well, and only a toast in Portuguese is
        // left.
        new NotificationHourly().onReceive(failing(2), intent);
        assertEquals("O serviço de notificação falhou ao iniciar.", ShadowToast.getTextOfLatestToast());
    }
}
