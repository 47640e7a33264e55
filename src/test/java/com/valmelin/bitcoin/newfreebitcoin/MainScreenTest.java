/*
 * Drives the main screen end to end under Robolectric. It checks the eight pages and their URLs,
 * the title shown per tab, the share intent and the menu items that open the IP page, the store
 * and exit. It also covers the two settings popups. Options are written as soon as a switch
 * changes. Tab choices are applied on OK, which rebuilds the pager. Every test starts from the
 * seeded database that AppTest resets.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.lang.reflect.Method;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * The URL each page should load, in tab order. The length, 8, is also the tab count expected
     * at start.
     */
    private static final String[] URLS = {
            "https://freebitco.in/?r=REFERRAL_ID", "https://bitcoin.org/en/",
            "https://play.google.com/store/search?q=bitcoin&c=apps", "http://freedoge.co.in/?r=123456",
            "https://preev.com/", "https://www.coinbase.com/join/000000000000000000000000",
            "https://www.bitsler.com/?ref=sample_user",
            "http://wallet.advcash.com/referral/00000000-0000-0000-0000-000000000000"};

    @Test
    public void startShowsTitleAndOnePagePerTab() {
        AtividadePrincipal activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Bitcoin Tabs", toolbar.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(URLS.length, tabs.getTabCount());
        for (int i = 0; i < URLS.length; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
            // page() selects each tab first, so every page is attached and has loaded before its
            // last URL is read.
            assertEquals(URLS[i], shadowOf(page(activity, i).wv).getLastLoadedUrl());
        }
    }

    @Test
    public void selectingATabShowsItsTitle() {
        AtividadePrincipal activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Selecting a tab sets the toolbar title to that tab's title: index 5 is Coinbase and
        // index 0 is FreeBitcoin.
        page(activity, 5);
        assertEquals("Coinbase", toolbar.getTitle().toString());
        page(activity, 0);
        assertEquals("FreeBitcoin", toolbar.getTitle().toString());
    }

    @Test
    public void shareSendsTheStoreLinkAsText() throws Exception {
        AtividadePrincipal activity = launch();
        // The share item's provider must be the support ShareActionProvider, or the cast fails.
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(menu(activity).findItem(R.id.menu_item_share));
        assertNotNull(share);
        // ShareActionProvider keeps its intent in its package-private history model.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        // get() with the default history file name returns the model the provider uses when no
        // other name is set. That model holds the intent the activity gave the provider.
        Intent intent = (Intent) getIntent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals("text/plain", intent.getType());
        // The shared text is the store page of this package, not a market: link.
        assertEquals("https://play.google.com/store/apps/details?id=com.valmelin.bitcoin.newfreebitcoin&hl=en",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuOpensIpPageAndStore() {
        AtividadePrincipal activity = launch();
        select(activity, R.id.menu_ip);
        // Nothing blocks unresolved intents here, so each started intent is recorded as given and
        // can be read back in order.
        assertEquals("http://www.ipcheck.example/ip", shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, R.id.rateus);
        // Rate us first tries the market: scheme.
        assertEquals("market://details?id=com.valmelin.bitcoin.newfreebitcoin", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateUsFallsBackToTheStoresWebPage() {
        AtividadePrincipal activity = launch();
        String web = "http://play.google.com/store/apps/details?id=com.valmelin.bitcoin.newfreebitcoin";
        // With checkActivities on, starting an intent that nothing resolves throws. Only the http
        // store page is made resolvable, so the market intent fails and the handler falls back to
        // the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        select(activity, R.id.rateus);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitFinishesTheScreen() {
        AtividadePrincipal activity = launch();
        // Stops System.exit, which would end the test run itself.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission lets finally remove this manager again.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exception stops the handler at System.exit(0). isFinishing being true afterwards
            // shows that finish() ran before exit.
            select(activity, R.id.action_exit);
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // This must run even if the test fails, or later tests would have every exit refused.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsPopupSavesEachSwitchAtOnce() {
        AtividadePrincipal activity = launch();
        select(activity, R.id.action_settings);
        // The settings item shows a PopupWindow rather than a new activity, and it is the latest
        // one.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        // The grid, then Light, Sound and Vibration, then Close.
        assertEquals(5, content.getChildCount());
        CompoundButton sound = (CompoundButton) content.getChildAt(2);
        assertEquals("Sound", sound.getText());
        assertTrue(sound.isChecked());
        // Unchecking writes to OPCOES immediately and shows a toast, with no save step. A new
        // DBManager reads the stored value back.
        sound.setChecked(false);
        assertFalse(new DBManager(activity).getOpcao("Sound").getAtivo());
        assertEquals("Sound off", ShadowToast.getTextOfLatestToast());
        // Child 4, Close, dismisses the popup.
        content.getChildAt(4).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void tabPopupSavesOnOkAndRebuildsTheTabs() {
        AtividadePrincipal activity = launch();
        // The tab popup shows one ToggleButton per tab. Each is checked from the tab's current
        // ATIVO, so bill starts off and Coinbase on.
        select(activity, R.id.tab_settings);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ToggleButton bill = popup.getContentView().findViewById(R.id.btnBill);
        ToggleButton coinbase = popup.getContentView().findViewById(R.id.btnCoinbase);
        assertFalse(bill.isChecked());
        assertTrue(coinbase.isChecked());
        bill.setChecked(true);
        coinbase.setChecked(false);
        // OK saves the toggles, closes the popup and rebuilds the pages.
        popup.getContentView().findViewById(R.id.btnOk).performClick();
        // Idling lets any posted rebuild and page attachment finish before the tabs are counted.
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Coinbase leaves index 5, so Bitsler moves from 6 to 5, and bill, now on, comes last at
        // 7. The count stays 8 because one tab left and one came in.
        assertEquals(8, tabs.getTabCount());
        assertEquals("https://www.paguecombitcoin.com/", shadowOf(page(activity, 7).wv).getLastLoadedUrl());
        assertEquals("https://www.bitsler.com/?ref=sample_user", shadowOf(page(activity, 5).wv).getLastLoadedUrl());
    }
}
