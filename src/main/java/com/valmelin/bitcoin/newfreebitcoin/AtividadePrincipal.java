/*
 * Hosts a swipeable row of web-page tabs and registers a daily morning notification. onCreate sets
 * up the toolbar, the database helper, the ViewPager and its TabLayout, then builds the tabs and
 * schedules the alarm. getItens supplies the tab list: three fixed entries followed by the tabs
 * the database marks active. The pager adapter, the page-change listener and the icon loop each
 * call getItens separately, so they line up only while the database is unchanged between those
 * calls. Two popups edit the database: the tab popup saves its toggles and rebuilds the tabs on
 * OK, and the settings popup saves each switch as soon as it flips.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;

import layout.PaginaAba;

public class AtividadePrincipal extends AppCompatActivity {
    /**
     * Fetched from the menu in onCreateOptionsMenu and given the share intent there.
     */
    private ShareActionProvider mShareActionProvider;

    // Tab layout elements
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The listener currently attached to the pager. criarAbas keeps it so it can detach it before
     * adding a new one; otherwise every rebuild would stack another listener holding an older tab
     * list.
     */
    private ChangePage changePage;
    private LayoutInflater inflater;
    /**
     * The popup shown most recently; the OK and Close handlers dismiss it through this field.
     */
    private PopupWindow popupWindow;
    /**
     * Toggle buttons of the tab popup; each button's tag is the database key of its tab.
     */
    private ArrayList<ToggleButton> checkboxes;
    /**
     * One switch per database option, refilled each time the settings popup opens.
     */
    private ArrayList<CompoundButton> switches;
    private LinearLayout coordinatorLayout;

    /**
     * Created in onCreate before criarAbas, because getItens reads the active tabs from it.
     */
    private DBManager DB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atividade_principal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DB = new DBManager(this);

        // Entities on the Tab
        tabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.container);
        // Keeps one page on each side of the current one alive; the state adapter destroys pages
        // farther away and restores them later.
        mViewPager.setOffscreenPageLimit(1);
        // Linked before any adapter exists; TabLayout follows adapter changes, so the tabs appear
        // once criarAbas sets the adapter.
        tabLayout.setupWithViewPager(mViewPager);

        checkboxes = new ArrayList<>();
        switches = new ArrayList<>();
        coordinatorLayout = findViewById(R.id.main_content);

        criarAbas();
        // Runs on every launch. The PendingIntent keeps the same target and request code, so each
        // call replaces the earlier alarm instead of adding another.
        dailyNotificationScheduler();
    }

    /**
     * Targets 05:00 of the current or next day but keeps the current minutes and seconds. At
     * 14:30:12 the hour 14 is greater than 5, so the trigger is tomorrow at 05:30:12. At 03:20 it
     * is today at 05:20. At 05:40 the hour 5 is not greater than 5, so the trigger is today at
     * 05:40, the current moment.
     */
    private void dailyNotificationScheduler() {
        Intent notificationIntent = new Intent(this, NotificationDaily.class);
        // Notification id 1 and the built Notification go to the receiver as extras under its own
        // key constants.
        notificationIntent.putExtra(NotificationDaily.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationDaily.NOTIFICATION, getDailyNotification());
        // BootService uses the same receiver and request code 0, so both refer to one alarm.
        // FLAG_UPDATE_CURRENT swaps in the extras of whichever caller ran last.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (currentHour > 5) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        // RTC_WAKEUP wakes the device at the wall-clock time. The inexact mode lets the system
        // shift the daily trigger to batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * The notification is built once, at scheduling time, and travels inside the alarm intent, so
     * its text uses the locale in effect when the alarm was set. Tapping it opens this activity
     * over the back stack derived from the manifest's parent declarations.
     */
    private Notification getDailyNotification() {
        Intent resultIntent = new Intent(this, AtividadePrincipal.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(AtividadePrincipal.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification) // required, docs suggest you include color:
                .setContentTitle("FreeBitcoin 2.0")
                .setContentText(getApplicationContext().getString(R.string.notification_goodMorning))
                .setColor(getResources().getColor(R.color.colorclaim))
                .setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);
        return builder.build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds every tab's fragment up front in the constructor, in getItens order, so a page's
     * position is its index in that list.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter{

        /**
         * One fragment per tab, indexed by page position.
         */
        public ArrayList<Fragment> fragments = new ArrayList<>();

        private ArrayList<ItemAba> itens;
        public SectionsPagerAdapter(FragmentManager fm, DBManager DB) {
            super(fm);
            itens = getItens();
            for(ItemAba item : itens){
                criarFragmento(item);
            }
        }

        /**
         * The fragment receives only its page address, under the "url" argument key.
         */
        private void criarFragmento(ItemAba item){
            PaginaAba fragment = new PaginaAba();
            Bundle args = new Bundle();
            args.putString("url",item.getUrl());
            fragment.setArguments(args);
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built earlier; the state adapter calls this only when it needs
            // a fragment for a position it does not hold.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty, so the tabs show only the icons that criarAbas assigns.
            return "";
        }
    }


    /**
     * Runs at startup and again after the tab popup's OK. It installs a fresh adapter and
     * listener, then sets icons by index. This needs as many tabs as getItens entries; getTabAt
     * returns null for a missing index.
     */
    private void criarAbas(){
        // Resets the title to the activity's own; ChangePage changes it only when a page is
        // selected.
        getSupportActionBar().setTitle(getTitle());
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),DB);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.removeOnPageChangeListener(changePage);
        changePage = new ChangePage();
        mViewPager.addOnPageChangeListener(changePage);
        ArrayList<ItemAba> itens = getItens();
        for (int i = 0; i < itens.size(); i++) {
            tabLayout.getTabAt(i).setIcon(itens.get(i).getIcon());
        }
    }


    /**
     * Shows six fixed toggle buttons, one per optional tab. Each button's tag is its database key,
     * and each starts from the stored active flag. OK writes every toggle back and rebuilds the
     * tabs.
     */
    private void popUpTab(){
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the PopupWindow supplies the window.
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.popup, null);
        GridLayout containerTabs = container.findViewById(R.id.containertabs);
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(coordinatorLayout, Gravity.CENTER, 0, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);



        // Cleared on each opening so that the OK handler sees only this popup's buttons.
        checkboxes.clear();
        checkboxes.add(containerTabs.findViewById(R.id.btnConverter));
        checkboxes.add(containerTabs.findViewById(R.id.btnFreedogecoin));
        checkboxes.add(containerTabs.findViewById(R.id.btnCoinbase));
        checkboxes.add(containerTabs.findViewById(R.id.btnBitsler));
        checkboxes.add(containerTabs.findViewById(R.id.btnBill));
        checkboxes.add(containerTabs.findViewById(R.id.btnCard));


        for (int i = 0; i < checkboxes.size(); i++) {
            ItemAba aba = DB.getAba((String) checkboxes.get(i).getTag());
            checkboxes.get(i).setChecked(aba.getAtivo());
        }

        Button btnOk = container.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes all six flags, changed or not.
                for(int i = 0; i < checkboxes.size(); i++){
                    DB.setAba((String) checkboxes.get(i).getTag(),checkboxes.get(i).isChecked());
                }
                // Rebuilds before dismissing, so the pager already shows the new tab set when the
                // popup closes.
                criarAbas();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Adds one switch per option row in the database, then a Close button. Each switch saves its
     * state through CheckBoxListener as soon as it changes, so Close only dismisses.
     */
    private void popUpSettings(){
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.popupsettings, null);
        GridLayout containerTabs = container.findViewById(R.id.containertabs);
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(coordinatorLayout, Gravity.CENTER, 0, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ArrayList<ItemAba> opcoes = DB.todasOpcoes();

        switches.clear();

        for (int i = 0; i < opcoes.size(); i++) {
            Switch sw = new Switch(getApplicationContext());
            sw.setText(opcoes.get(i).getTitulo());
            // The initial state is set before the listener is attached, so loading it neither
            // saves nor shows a toast.
            sw.setChecked(opcoes.get(i).getAtivo());
            sw.setOnCheckedChangeListener(new CheckBoxListener());
            sw.setTextColor(Color.parseColor("#2288FF"));
            // Switches go into the inflated root after its own content, and the Close button goes
            // last.
            container.addView(sw,lp );
            switches.add(sw);
        }

        Button btnOk = new Button(getApplicationContext());
        btnOk.setText(getApplicationContext().getString(R.string.close));
        container.addView(btnOk,lp);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    //<editor-fold desc="Menus Listener">
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_atividade_principal, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Plain-text share of the app's store-page link. The provider lists the apps that can
        // receive it.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.valmelin.bitcoin.newfreebitcoin&hl=en";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Subject");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        // Set the default share intent for the share action
        mShareActionProvider.setShareIntent(sharingIntent);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every handled case keeps true; only unknown items go to the superclass.
        boolean retorno = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_ip:
                try {
                    // With no app to open the page, a toast appears instead of a crash.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ipcheck.example/ip")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "This page is busy, please try again later.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_settings:
                popUpSettings();
                break;
            case R.id.tab_settings:
                popUpTab();
                break;

            case R.id.fac:
                Intent intent = new Intent(this, FacActivity.class);
                startActivity(intent);
                break;

            case R.id.about:
                Intent intent2 = new Intent(this, AboutActivity.class);
                startActivity(intent2);
                break;

            case R.id.rateus:
                // Tries the store app's market: scheme first. The catch opens the same listing as
                // a web page when no app handles that scheme.
                Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store in its own task and keeps it out of this app's history.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
                }
                break;

            case R.id.action_exit:
                // Finishes the activity and then ends the whole process.
                finish();
                System.exit(0);
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }


        return retorno;
    }
    //</editor-fold>

    private ArrayList<ItemAba> getItens(){
        // Builds new objects on every call: three fixed tabs in fixed order, then the database's
        // active tabs. The adapter pages, the listener's titles and the tab icons all index into
        // this order.
        ArrayList<ItemAba> itens = new ArrayList<>();
        // Add FreeBitcoin as the Default Tab.
        ItemAba itemDefault = new ItemAba();
        itemDefault.setID("FREEBITCOIN");
        itemDefault.setTitulo("FreeBitcoin");
        itemDefault.setUrl("https://freebitco.in/?r=REFERRAL_ID");
        itemDefault.setAtivo(true);
        itemDefault.setIcon(R.drawable.notification);
        itens.add(itemDefault);

        // Add "more" as the Second Default Tab.
        ItemAba itemDefault2 = new ItemAba();
        // ID and title come from a string resource, so they change with the device language.
        itemDefault2.setID(getBaseContext().getString(R.string.more));
        itemDefault2.setTitulo(getBaseContext().getString(R.string.more));
        itemDefault2.setUrl(getBaseContext().getString(R.string.linkmore));
        itemDefault2.setAtivo(true);
        itemDefault2.setIcon(R.drawable.icon_news);
        itens.add(itemDefault2);

        // Add Apps as the Third Default Tab.
        ItemAba itemDefault3 = new ItemAba();
        itemDefault3.setID("Apps");
        itemDefault3.setTitulo("Apps");
        itemDefault3.setUrl(getBaseContext().getString(R.string.linkapps));
        itemDefault3.setAtivo(true);
        itemDefault3.setIcon(R.drawable.icon_apps);
        itens.add(itemDefault3);

        //Add DataBase Active Tabs.
        itens.addAll(DB.abasAtivas());

        return itens;
    }

    /**
     * Holds its own snapshot of getItens from construction time. criarAbas creates a new listener
     * on each rebuild, so the snapshot matches the adapter built in the same call.
     */
    public class ChangePage implements ViewPager.OnPageChangeListener{

        private ArrayList<ItemAba> itens;
        public ChangePage(){
            itens = getItens();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            try{
                // A position past the snapshot throws, and the catch shows an empty title instead
                // of crashing.
                ItemAba aba = itens.get(position);
                getSupportActionBar().setTitle(aba.getTitulo());
            }
            catch (IndexOutOfBoundsException e){
                getSupportActionBar().setTitle("");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    /**
     * Uses the switch's visible text as the option key for DB.setOpcao, so that text must match
     * the stored option title. The toast then shows the title with the localized on or off word.
     */
    public class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            DB.setOpcao((String) compoundButton.getText(),b);

            String estado = b ? getApplicationContext().getString(R.string.ligado) : getApplicationContext().getString(R.string.desligado);
            String titulo = (String) compoundButton.getText();
            Toast.makeText(AtividadePrincipal.this, titulo + " " + estado, Toast.LENGTH_SHORT).show();

        }
    }
}
