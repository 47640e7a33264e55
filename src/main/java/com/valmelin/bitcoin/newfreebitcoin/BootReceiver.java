/*
 * Hands every broadcast it receives to BootService without checking the action. The daily alarm is
 * set in that service, not in this receiver.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts BootService after a reboot, which schedules the daily alarm again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BootService.class));
    }
}
