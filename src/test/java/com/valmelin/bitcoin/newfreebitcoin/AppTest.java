/*
 * Shared base for the Robolectric tests. Before each test it clears DBManager's cached helper, so
 * the next DBManager opens and seeds this test's database. Its static helpers start
 * AtividadePrincipal, reach the toolbar menu, select a tab's page and find a scheduled alarm by
 * type, and the subclasses combine them.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import java.lang.reflect.Field;

import layout.PaginaAba;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/** Runs each test on a new database and starts the app as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newDatabase() throws Exception {
        // DBManager keeps one helper for the process; each test has a new application and files.
        Field helper = DBManager.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        // Setting the static field to null makes the next DBManager build a new helper, so each
        // test starts from the freshly seeded 6 tabs and 3 options.
        helper.set(null, null);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static AtividadePrincipal launch() {
        // setup() runs create, start, resume and visible. Idling the main looper afterwards runs
        // posted work before the test inspects any views.
        AtividadePrincipal activity = Robolectric.buildActivity(AtividadePrincipal.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Menu menu(AtividadePrincipal activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static void select(AtividadePrincipal activity, int item) {
        // Calls the activity's handler with the toolbar's item, as a tap would, without opening
        // the menu.
        activity.onOptionsItemSelected(menu(activity).findItem(item));
    }

    /** Selects tab i and returns its page once it is attached. */
    static PaginaAba page(AtividadePrincipal activity, int i) {
        ViewPager pager = activity.findViewById(R.id.container);
        // Selecting the tab and then idling lets the pager create and attach that page, so its
        // WebView has loaded before a caller reads wv.
        pager.setCurrentItem(i);
        ShadowLooper.idleMainLooper();
        return (PaginaAba) ((AtividadePrincipal.SectionsPagerAdapter) pager.getAdapter()).getItem(i);
    }

    static ScheduledAlarm alarm(int type) {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Returns the first scheduled alarm of the given type, or null if there is none. The
        // hourly reminder uses ELAPSED_REALTIME_WAKEUP and the daily one RTC_WAKEUP.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getType() == type) {
                return alarm;
            }
        }
        return null;
    }
}
