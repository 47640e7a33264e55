/*
 * An IntentService that, for any intent it receives, registers the same daily 05:00 notification
 * alarm as the main activity, so the alarm can be set without opening the app. It uses the same
 * receiver and request code 0, so it replaces the activity's alarm rather than adding a second
 * one, and its notification carries a different title.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Calendar;

public class BootService extends IntentService {

    public BootService() {
        // Names the worker thread on which onHandleIntent runs; the service stops itself after the
        // intent is handled.
        super("BootService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        dailyNotificationScheduler();
    }

    /**
     * Same rule as the activity: at 23:10 the hour 23 is greater than 5, so the trigger is
     * tomorrow at 05:10, with minutes and seconds kept.
     */
    private void dailyNotificationScheduler() {

        Intent notificationIntent = new Intent(this, NotificationDaily.class);
        notificationIntent.putExtra(NotificationDaily.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationDaily.NOTIFICATION, getDailyNotification());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (currentHour > 5) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Built once and stored in the alarm intent, so this title and text show on every daily firing
     * until an alarm is registered again.
     */
    private Notification getDailyNotification() {
        Intent resultIntent = new Intent(this, AtividadePrincipal.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(AtividadePrincipal.class);

        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification) // required, docs suggest you include color:
                .setContentTitle("FreeBitcoin 2017")
                .setContentText(getApplicationContext().getString(R.string.notification_goodMorning))
                .setColor(getResources().getColor(R.color.colorclaim))
                .setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);
        return builder.build();
    }
}
