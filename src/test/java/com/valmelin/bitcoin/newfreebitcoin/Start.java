/*
 * Prints rather than asserts. After launch it selects each tab in turn and idles the looper, so
 * the page is created and has loaded before its URL is read. The toolbar title read at that moment
 * is the selected tab's title.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import layout.PaginaAba;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host here, Robolectric, as the launcher does, and prints the main screen:
 * the toolbar's title and each tab with the URL its page loaded. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AtividadePrincipal activity = Robolectric.buildActivity(AtividadePrincipal.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.container);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Title: " + toolbar.getTitle());
        AtividadePrincipal.SectionsPagerAdapter adapter = (AtividadePrincipal.SectionsPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Selecting and then idling makes the title switch and the page load before the line
            // is printed.
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            WebView web = ((PaginaAba) adapter.getItem(i)).wv;
            System.out.println("Tab " + (i + 1) + ": " + toolbar.getTitle() + " -> " + shadowOf(web).getLastLoadedUrl());
        }
    }
}
