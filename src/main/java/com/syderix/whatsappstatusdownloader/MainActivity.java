/*
 * Main screen of the app. It binds its views, starts a banner and an interstitial ad load, wires
 * the navigation drawer, and shows the status tabs only once write-storage permission is granted,
 * either at start or after the permission dialog returns. Back presses rely on exitPending, which
 * showExitHint keeps true for two seconds. A press inside that window leaves the activity and
 * tries the interstitial, while an open drawer is closed first. The drawer menu shares the app,
 * opens its store page, starts a feedback email or exits.
 */
package com.syderix.whatsappstatusdownloader;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.syderix.whatsappstatusdownloader.adapter.StatusPagerAdapter;
import com.syderix.whatsappstatusdownloader.utility.StoragePermissions;
import com.syderix.whatsappstatusdownloader.utility.StatusUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * True for 2000 ms after each showExitHint call, and read only by onBackPressed.
     */
    private Boolean exitPending = false;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    FrameLayout contentFrame;
    private Menu menu;
    private AdView adView;
    TabLayout tabLayout;
    ViewPager viewPager;

    InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * Set only when an interstitial actually starts showing.
     */
    public boolean adShown = false;

    private void setupViewPager(final ViewPager viewPager) {
        StatusPagerAdapter adapter = new StatusPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // An offscreen limit equal to the page count keeps every page alive while swiping. With
        // three pages, for example, no page is ever torn down.
        viewPager.setOffscreenPageLimit(adapter.getCount());
    }

    private void showExitHint(boolean hint) {
        // Set before the Toast and timer so the very next back press already counts as the second
        // one.
        exitPending = true;
        // The hint appears only when requested and the content frame is visible. onCreate passes
        // false, so during the first 2 seconds after start a single back press exits without any
        // hint.
        if (contentFrame.getVisibility() == View.VISIBLE && hint)
            Toast.makeText(MainActivity.this, "Please click BACK again to exit",
                    Toast.LENGTH_SHORT).show();
        // Each call posts its own reset. Calls at 0 s and at 1.5 s therefore leave exitPending
        // false from 2 s onward, not from 3.5 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    private void loadInterstitialAd() {
        adRequest = new AdRequest.Builder().build();

        // The ad is given the application context rather than this activity.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_1));
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // interstitialAd is created in onCreate before any path reaching here. Nothing is shown
        // when isLoaded() is false, and adShown then stays unchanged.
        if (interstitialAd.isLoaded()) {
            adShown = true;
            interstitialAd.show();
        }
    }

    public void setupTabs() {
        // Together with the tab listener below this is a two-way sync: swipes move the selected
        // tab, and tab taps move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The adapter is attached after the listeners, and setupWithViewPager then builds the tabs
        // from that adapter.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each case closes the drawer, and the close after the switch also covers items that have
        // no case.
        switch (item.getItemId()) {

            case R.id.navigation_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.navigation_rate:
                // The rating flag is saved before the store is opened, so it stays set even if
                // neither store intent can start.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                        .edit().putBoolean("rating", true).apply();
                String appPackageName = MainActivity.this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.navigation_feedback:
                sendFeedbackEmail();
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.navigation_exit:
                drawerLayout.closeDrawer(Gravity.START);
                // finish() only schedules the close, so the interstitial can still be shown
                // afterwards.
                finish();
                showInterstitialAd();
                break;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    void setupDrawer() {
        // Needs toolbar to be bound already, which is why onCreate calls bindViews before
        // setupDrawer.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar
                , R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState makes the toolbar indicator match the drawer's current open state.
        drawerToggle.syncState();
        navigationView = findViewById(R.id.nvView);
        menu = navigationView.getMenu();

        navigationView.setNavigationItemSelectedListener(this);
    }

    public void bindViews() {
        // contentFrame must be bound here before showExitHint reads its visibility.
        contentFrame = findViewById(R.id.content);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewPager);
        adView = findViewById(R.id.adView);
        // The banner request starts as soon as the view is found, before the drawer or tabs exist.
        adView.loadAd(new AdRequest.Builder().addTestDevice("C68C2EEC12BF2E1EB8BC092D92F4102F").build());
        toolbar = findViewById(R.id.toolbar);
    }

    void sendFeedbackEmail() {
        String toAddr = "feedback@mail.example";
        // Stays empty if the package lookup fails, so the body then begins with a blank line.
        String version = "";

        try {
            PackageInfo pInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            version = "App Version : " + pInfo.versionName;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        String body = version;
        body = body + "\n";
        body = body + "Application Name : " + getResources().getString(R.string.app_name);
        body = body + "\n";
        body = body + "Device : " + Build.BRAND + "-" + Build.MODEL;
        body = body + "\n";
        body = body + "Android Version : " + StatusUtils.getDeviceInfo();
        body = body + "\n\n\n";

        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email addresses.
        Intent send = new Intent(Intent.ACTION_SENDTO);
        Uri data = Uri.fromParts("mailto", toAddr, null);
        send.setData(data);
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{toAddr});
        send.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(Intent.createChooser(send, "Send Mail"));
        } catch (ActivityNotFoundException e) {
            StatusUtils.showToast(MainActivity.this, "No email client found");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // An open drawer takes the press without touching exitPending.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (exitPending) {
            // The ad is attempted before the default back handling closes the activity.
            showInterstitialAd();
            super.onBackPressed();
        } else {
            showExitHint(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bindViews();
        loadInterstitialAd();
        setupDrawer();
        showExitHint(false);

        // Without permission the pager gets no adapter until onRequestPermissionsResult finds the
        // permission granted.
        if (StoragePermissions.checkStoragePermission(this)) {
            setupTabs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // requestCode and grantResults are ignored and the write permission is checked afresh.
        // A denial is not asked again here, so the next start asks once more.
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            setupTabs();
        }
    }

}
