/*
 * Checks the screens the main menu opens. Each FAQ button opens and closes only its own section,
 * and About shows the app's title. The padrao fragment, hosted in an About screen, inflates a view
 * showing the same title.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import layout.padrao;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTest {

    /**
     * Started activities are only recorded here, so the test builds the target screen itself from
     * the returned intent.
     */
    private static Intent openFromMenu(int item) {
        AtividadePrincipal activity = launch();
        select(activity, item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachFaqButtonOpensAndClosesOnlyItsSection() {
        Intent intent = openFromMenu(R.id.fac);
        assertEquals(FacActivity.class.getName(), intent.getComponent().getClassName());
        FacActivity faq = Robolectric.buildActivity(FacActivity.class, intent).setup().get();
        for (int i = 0; i < 11; i++) {
            // Buttons are found by the names expandableButton1 to expandableButton11. When i is 0,
            // expandableButton1 must open expandableList entry 0.
            View button = faq.findViewById(faq.getResources().getIdentifier("expandableButton" + (i + 1), "id", faq.getPackageName()));
            button.performClick();
            for (int k = 0; k < 11; k++) {
                // Opening one section leaves the other ten GONE, and the second click closes it
                // again.
                assertEquals(k == i ? View.VISIBLE : View.GONE, faq.expandableList.get(k).getVisibility());
            }
            button.performClick();
            assertEquals(View.GONE, faq.expandableList.get(i).getVisibility());
        }
    }

    @Test
    public void aboutOpensFromTheMenu() {
        Intent intent = openFromMenu(R.id.about);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // Child 0 of android.R.id.content is the root of activity_about, and its first child holds
        // the title.
        ViewGroup screen = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Bitcoin Tabs", ((TextView) screen.getChildAt(0)).getText().toString());
    }

    @Test
    public void padraoShowsItsLayout() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        padrao fragment = new padrao();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment's root view is itself the TextView.
        assertEquals("Bitcoin Tabs", ((TextView) fragment.getView()).getText().toString());
    }
}
