/*
 * Exercises a tab's WebView page. It checks what the page loads with and without a network, and
 * how refresh and load errors switch to bundled asset pages. It checks which links stay in the
 * WebView and which are handed to another app, and how JavaScript alerts schedule the hourly
 * reminder or show a toast. Network state is set through the shadow ConnectivityManager. The
 * hourly alarm is fired by hand so the posted notification can be read.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import layout.PaginaAba;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PaginaAbaTest extends AppTest {

    /**
     * The bundled page loaded when no network is reported.
     */
    private static final String OFFLINE = "file:///android_asset/www/index.html";

    private static void network(NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets type 0 (mobile) and type 1 (wifi) to the same state, so the page gets the same
        // answer whichever network it asks about. The detailed state is looked up by the state's
        // name.
        for (int type = 0; type <= 1; type++) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
        }
    }

    @Test
    public void offlinePageRefreshAndLoadError() {
        network(NetworkInfo.State.DISCONNECTED);
        AtividadePrincipal activity = launch();
        // Page 1 is the bitcoin.org tab. Because the network is down at launch, it loads OFFLINE
        // instead.
        PaginaAba pagina = page(activity, 1);
        WebView web = pagina.wv;
        assertEquals(OFFLINE, shadowOf(web).getLastLoadedUrl());

        // Loading a blank page first means the next assertion proves that refresh loaded the asset
        // again, rather than showing the load from launch.
        web.loadUrl("about:blank");
        pagina.onRefresh();
        assertEquals(OFFLINE, shadowOf(web).getLastLoadedUrl());
        assertEquals(app().getString(R.string.hello_blank_fragment), ShadowToast.getTextOfLatestToast());

        network(NetworkInfo.State.CONNECTED);
        pagina.onRefresh();
        assertEquals("https://bitcoin.org/en/", shadowOf(web).getLastLoadedUrl());
        assertEquals(app().getString(R.string.refreshing), ShadowToast.getTextOfLatestToast());

        web.loadUrl("about:blank");
        // With mobile info removed and wifi still connected, refresh loads the live URL. One
        // connected network is enough, and a null entry does not break the check.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        pagina.onRefresh();
        assertEquals("https://bitcoin.org/en/", shadowOf(web).getLastLoadedUrl());

        // A timeout error replaces the page with the bundled timeout page.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", "https://bitcoin.org/en/");
        assertEquals("file:///android_asset/www/page_timeout.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksStayInThePageOrOpenOutside() {
        AtividadePrincipal activity = launch();
        WebView web = page(activity, 0).wv;
        WebViewClient client = shadowOf(web).getWebViewClient();

        // When a freebitco.in home page finishes loading, the client injects JavaScript aimed at
        // the free play button. Only the start of that script is checked.
        client.onPageFinished(web, "https://freebitco.in/?op=home");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:$('#free_play_form_button')"));

        // The client returns false and also calls loadUrl itself, so bitcoin.org and coinbase.com
        // links stay in this WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://bitcoin.org/en/"));
        assertEquals("https://bitcoin.org/en/", shadowOf(web).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.coinbase.com/signin"));
        assertEquals("https://www.coinbase.com/signin", shadowOf(web).getLastLoadedUrl());

        // Returning true hands the link to an activity. The market: link, the URL with market in
        // its path and coinmarketcap.com all open outside the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.app"));
        assertEquals("market://details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://makemoney.example/market?id=x"));
        assertEquals("https://makemoney.example/market?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://coinmarketcap.com/"));
        assertEquals("https://coinmarketcap.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        // An unlisted site also opens outside. The WebView keeps its last URL, the Coinbase
        // sign-in page.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/news"));
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("https://www.coinbase.com/signin", shadowOf(web).getLastLoadedUrl());

        // Once nothing can resolve the link, the start fails and the client shows a toast instead
        // of letting the exception escape.
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "https://example.com/news");
        assertEquals("The server is busy, try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertsScheduleTheHourlyReminderOrToast() {
        AtividadePrincipal activity = launch();
        WebView web = page(activity, 0).wv;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each alert must confirm its JsResult, or the page's script would stay blocked. The
        // receiver records whether confirm() was called.
        boolean[] confirmed = new boolean[4];
        String[] alerts = {"OK", "mensagem-Hello", "just text", "mensagem"};
        for (int i = 0; i < alerts.length; i++) {
            int k = i;
            assertTrue(chrome.onJsAlert(web, "https://freebitco.in/", alerts[i], new JsResult(r -> confirmed[k] = r.getResult())));
            assertTrue(alerts[i], confirmed[i]);
            // Only mensagem-Hello shows a toast, with the text after the dash. OK, plain text and
            // a bare mensagem show none, so the count is 1.
            if (i == 1) {
                assertEquals("Hello", ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(1, ShadowToast.shownToastCount());

        // The OK alert schedules the hourly reminder, as the later round with OK alone shows.
        Notification hourly = deliverHourly();
        assertEquals(Uri.parse("android.resource://com.valmelin.bitcoin.newfreebitcoin/raw/money"), hourly.sound);
        assertNotNull(hourly.vibrate);
        // Sound, vibration and a yellow LED all come from options that are on in a fresh database.
        assertEquals(Color.YELLOW, hourly.ledARGB);

        // With Sound off, the next reminder has no sound. This shows the options are read after
        // launch rather than kept from it.
        new DBManager(app()).setOpcao("Sound", false);
        chrome.onJsAlert(web, "https://freebitco.in/", "OK", new JsResult(r -> { }));
        assertNull(deliverHourly().sound);
    }

    private static Notification deliverHourly() {
        ScheduledAlarm alarm = alarm(AlarmManager.ELAPSED_REALTIME_WAKEUP);
        // The trigger is exactly one hour past now on the elapsed clock. That equality holds
        // because the test clock does not move between scheduling and this check.
        assertEquals(SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, alarm.getTriggerAtMs());
        try {
            // Sending the PendingIntent broadcasts to NotificationHourly, and idling the looper
            // delivers it.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id the hourly reminder is posted under.
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals(app().getString(R.string.notification_content), shadowOf(posted).getContentText());
        return posted;
    }
}
