package com.valmelin.bitcoin.newfreebitcoin;

/**
 * Receiver of the daily alarm: posts the notification carried in the intent, as NotificationHourly
 * does.
 */
public class NotificationDaily extends NotificationHourly {
}
