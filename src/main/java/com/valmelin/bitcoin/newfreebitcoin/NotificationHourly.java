/*
 * Posts a notification when its broadcast arrives, preferring the Notification and id carried in
 * the intent and falling back to a fixed notification, then to a toast, as each attempt throws.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

public class NotificationHourly extends BroadcastReceiver {

    /**
     * Extra keys that whatever builds the broadcast intent must use for the id and the
     * Notification.
     */
    public static String NOTIFICATION_ID = "notification-id-hourly";
    public static String NOTIFICATION = "notification-hourly";

    @Override
    public void onReceive(Context context, Intent intent) {

        try
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            // A missing id extra defaults to 0.
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            notificationManager.notify(id, notification);
        }
        catch (Exception e)
        {
            // Any exception while posting the carried notification leads here; the fixed
            // notification is posted under id 1, so repeated fallbacks replace one another rather
            // than stacking.
            try
            {
                NotificationManagerCompat nm = NotificationManagerCompat.from(context);
                NotificationCompat.Builder notif = new NotificationCompat.Builder(context);
                notif.setLights(0xFF0000, 100, 100);
                notif.setSmallIcon(R.drawable.notification);
                notif.setContentTitle("Freebitcoin 2.0");
                notif.setContentText("Peça seu bitcoin, clique aqui.");
                nm.notify(1, notif.build());
            }
            catch (Exception e1)
            {
                // Reached only if the fallback also throws, leaving a short toast in place of any
                // notification.
                Toast.makeText(context, "O serviço de notificação falhou ao iniciar.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
