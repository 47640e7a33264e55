/*
 * Shows one tab of the app as a swipe-to-refresh WebView. It loads the URL from the fragment
 * arguments, or a bundled offline page when neither mobile nor Wi-Fi reports a connection. WebLoad
 * decides for each navigation whether a link stays inside the WebView or goes to another app, and
 * it stops the refresh spinner and the loading dialog. WebChromeLoad reads JavaScript alerts as
 * commands. An "OK" alert, which WebLoad injects into certain pages once they finish loading,
 * schedules a notification one hour later, styled by options stored through DBManager.
 */
package layout;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valmelin.bitcoin.newfreebitcoin.AtividadePrincipal;
import com.valmelin.bitcoin.newfreebitcoin.DBManager;
import com.valmelin.bitcoin.newfreebitcoin.NotificationHourly;
import com.valmelin.bitcoin.newfreebitcoin.R;

import java.util.Arrays;

public class PaginaAba extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Cached root view, so the setup below runs only on the first onCreateView and later calls
     * return the same WebView with its loaded page.
     */
    private View view = null;
    private Context context;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    public WebView wv;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            // Expects the creator to have set a "url" argument; it is loaded when online and again
            // on every pull-to-refresh.
            final String url = getArguments().getString("url");
            view = inflater.inflate(R.layout.fragment_atividade_principal, container, false);
            context = view.getContext();
            // The layout's root must itself be the SwipeRefreshLayout, because the inflated view
            // is cast to it directly.
            mSwipeRefreshLayout = (SwipeRefreshLayout) view;
            mSwipeRefreshLayout.setOnRefreshListener(this);

            wv = view.findViewById(R.id.web);
            WebSettings ws = wv.getSettings();
            // JavaScript must stay on for the alert hook injected in onPageFinished; the wide
            // viewport with overview mode scales pages to fit the screen width.
            ws.setJavaScriptEnabled(true);
            ws.setSupportZoom(false);
            ws.setLoadWithOverviewMode(true);
            ws.setUseWideViewPort(true);

            // Nothing here calls show() on this dialog; WebLoad only dismisses it when a page
            // finishes.
            final ProgressDialog mProgressDialog = new ProgressDialog(view.getContext());
            mProgressDialog.setMessage(context.getString(R.string.loading));
            mProgressDialog.setCancelable(true);

            // The host context is used by WebChromeLoad to open the options database and to
            // schedule alarms.
            wv.setWebChromeClient(new WebChromeLoad(getContext()));
            wv.setWebViewClient(new WebLoad(mProgressDialog, mSwipeRefreshLayout));

            if (isConnected()) {
                wv.loadUrl(url);
            } else {
                wv.loadUrl("file:///android_asset/www/index.html");
            }
        }

        return view;
    }

    @Override
    public void onRefresh() {
        // The default text is kept only when offline; with a connection it is replaced by the
        // refreshing message and the remote URL is reloaded.
        String mensagem = getContext().getString(R.string.hello_blank_fragment);
        if (isConnected()) {
            mensagem = getContext().getString(R.string.refreshing);
            wv.loadUrl(getArguments().getString("url"));
        } else {
            wv.loadUrl("file:///android_asset/www/index.html");
        }
        Toast.makeText(mSwipeRefreshLayout.getContext(), mensagem, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only if the mobile or Wi-Fi network reports CONNECTED; other network types are
     * not checked. Any NullPointerException, such as when context is still unset, yields false.
     */
    public boolean isConnected() {
        boolean res = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            res = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
        } catch (NullPointerException e) {
            // Nothing
        }
        return res;
    }

    /**
     * isRedirected is set whenever shouldOverrideUrlLoading runs, and the next onPageFinished then
     * only clears it, without dismissing the dialog or stopping the spinner.
     */
    public class WebLoad extends WebViewClient {
        boolean isRedirected = false;
        ProgressDialog progressDialog;
        SwipeRefreshLayout mSwipeRefreshLayout;
        String[] links;

        public WebLoad(ProgressDialog progressDialog, SwipeRefreshLayout mSwipeRefreshLayout) {
            // An IllegalArgumentException thrown during this setup is reported to the user as a
            // long toast.
            try {
                this.progressDialog = progressDialog;
                this.mSwipeRefreshLayout = mSwipeRefreshLayout;
                // The spinner starts on construction so the first load shows progress;
                // onPageFinished turns it off.
                mSwipeRefreshLayout.setRefreshing(true);
                links = getResources().getStringArray(R.array.linksString);
            } catch (IllegalArgumentException e) {
                Toast.makeText(getContext(), "The server might be busy, try again later.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isRedirected = true;
            boolean res = true;

            if(Arrays.asList(links).contains(url) ||
                    url.contains("bitsler") ||
                    url.contains("advcash") ||
                    url.contains("freedoge.co.in") ||
                    url.contains("freebitco.in") ||
                    url.contains("paguecombitcoin") ||
                    (url.contains("makemoney") && !url.contains("market")) ||
                    url.contains("coinbase") ||
                    url.contains("google") ||
                    url.contains("preev") ||
                    url.contains("coinsfer")) {
                mSwipeRefreshLayout.setRefreshing(true);
                view.loadUrl(url);
                res = false;
            } else if (url.contains("market")) {
                Uri uri = Uri.parse(url);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                String[] query = url.split("=");
                String id = query.length > 1 ? query[1] : "";
                try {
                    // If no app handles the market intent, the same id is opened as a store web
                    // page instead.
                    startActivity(goToMarket);
                } catch (android.content.ActivityNotFoundException | NullPointerException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }
            } else {
                // External links stop the spinner because nothing new loads here. Launch failures
                // show a toast and the current page stays in place.
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException | IllegalStateException anfe) {
                    Toast.makeText(getContext(), "The server is busy, try again later.", Toast.LENGTH_LONG).show();
                } catch (NullPointerException npe) {
                    Toast.makeText(getContext(), "This link is not working anymore.", Toast.LENGTH_LONG).show();
                }
            }

            return res;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a load that was not preceded by an overridden navigation reaches this branch.
            if (!isRedirected) {
                isRedirected = false;
                progressDialog.dismiss();

                mSwipeRefreshLayout.setRefreshing(false);

                // On these two home URLs, a click handler that raises alert('OK') is attached to
                // the page's button. It relies on the page defining $, and WebChromeLoad turns the
                // alert into a scheduled notification.
                if(url.equals("https://freebitco.in/?r=2080502&tag=source1") || url.equals("https://freebitco.in/?op=home"))
                    view.loadUrl("javascript:$('#free_play_form_button').on('click', function(){ alert('OK');});");
            } else {
                isRedirected = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any reported load error, whatever its code, replaces the page with the bundled
            // timeout page.
            view.loadUrl("file:///android_asset/www/page_timeout.html");
        }
    }

    /**
     * Reads page alerts as commands instead of showing dialogs.
     */
    public class WebChromeLoad extends WebChromeClient {

        int count = 0;

        Context contexto;

        private DBManager DB;

        private BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };

        public WebChromeLoad(Context contexto) {
            // The options read from DBManager decide whether the notification uses light, sound
            // and vibration.
            DB = new DBManager(contexto);
            this.contexto = contexto;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (message.equals("OK")) {
                scheduleNotification(1, contexto.getString(R.string.notification_content));
            } else {
                try {
                    final String[] parts = message.split("-");
                    final String part1 = parts[0];
                    final String part2 = parts[1];

                    if (part1.equals("mensagem")) {
                        Toast.makeText(contexto, part2, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Nothing
                }
            }
            result.confirm();
            return true;
        }

        /**
         * Sends a single broadcast to NotificationHourly one hour of elapsed time from now, waking
         * the device. The Notification is built immediately, so the light, sound and vibration
         * options are read when scheduling, not when it fires. The id is both the extra and the
         * request code, and AlarmManager replaces an alarm whose PendingIntent is equal, so a
         * repeated "OK" moves the alarm to one hour after the latest click instead of adding
         * another.
         */
        private void scheduleNotification(int id, String mensagem) {
            Intent notificationIntent = new Intent(contexto, NotificationHourly.class);
            notificationIntent.putExtra(NotificationHourly.NOTIFICATION_ID, id);
            notificationIntent.putExtra(NotificationHourly.NOTIFICATION, getHourlyNotification(mensagem));

            PendingIntent pendingIntent = PendingIntent.getBroadcast(contexto, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            long futureInMillis = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR;
            AlarmManager alarmManager = (AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }

        private Notification getHourlyNotification(String mensagem) {

            // Options are looked up by their string-resource names, and getOpcao must return a
            // record for each of them.
            boolean luz = DB.getOpcao(contexto.getString(R.string.light)).getAtivo();
            boolean som = DB.getOpcao(contexto.getString(R.string.sound)).getAtivo();
            boolean vibracao = DB.getOpcao(contexto.getString(R.string.vibration)).getAtivo();
            // Pattern in milliseconds: wait 500, vibrate 500, wait 500, vibrate 500, then a 1000
            // pause.
            long[] vibra = {500, 500, 500, 500, 1000};

            // The stack built from AtividadePrincipal's declared parents makes a tap open the main
            // activity with normal back navigation. Request code 0 with FLAG_UPDATE_CURRENT means
            // all these notifications share one PendingIntent.
            Intent resultIntent = new Intent(contexto, AtividadePrincipal.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(contexto);
            stackBuilder.addParentStack(AtividadePrincipal.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(contexto)
                            .setSmallIcon(R.drawable.notification)
                            .setContentTitle("FreeBitcoin 2017")
                            .setContentText(mensagem)
                            .setColor(getResources().getColor(R.color.colorclaim))
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

            if (luz) {
                // The LED blinks yellow, 500 ms on and 800 ms off.
                mBuilder.setLights(Color.YELLOW, 500, 800);
            }

            if (som) {
                // Points at the raw resource "money" inside the app's own package.
                mBuilder.setSound(Uri.parse("android.resource://" + "com.valmelin.bitcoin.newfreebitcoin" + "/raw/money"));
            }

            if (vibracao) {
                mBuilder.setVibrate(vibra);
            }

            mBuilder.setContentIntent(resultPendingIntent);

            return mBuilder.build();
        }
    }
}
