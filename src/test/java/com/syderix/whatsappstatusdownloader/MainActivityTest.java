/*
 * Drives MainActivity through Robolectric: the storage permission flow that gates the tabs, the
 * navigation drawer's share, rate, feedback and exit items, back-press handling and the
 * AppPreferences store. Most tests begin with startMain, which grants storage and idles; the
 * permission test builds the activity bare so it can see the request. Results are read from
 * shadows: the last requested permission, the next started activity and the latest toast. Turning
 * on activity checking in the application's shadow makes later starts with no resolving app fail,
 * which is how the tests reach the fallback paths.
 */
package com.syderix.whatsappstatusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.syderix.whatsappstatusdownloader.utility.AppPreferences;
import com.syderix.whatsappstatusdownloader.utility.StatusUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppHost {

    @Test
    public void asksForStorageThenShowsTabsListingStatuses() throws Exception {
        // Created before the activity, so the first load after the grant finds exactly one status.
        file(StatusUtils.getWhatsAppStatusDirectory(), "a.jpg", 0);

        // Built without a grant, so the permission check requests storage and no tabs are added
        // while the request is pending.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, tabs.getTabCount());

        // A denial is not asked again, so "never ask again" can't loop.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        // -1 and 0 here are PackageManager's denied and granted codes, and 1 is the request code
        // StoragePermissions uses.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // Granting on the application as well keeps a later checkSelfPermission in agreement with
        // the granted result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // Lets the posted list loads reach the adapters before the tabs and rows are counted.
        idle();

        assertEquals(2, tabs.getTabCount());
        assertEquals("Whats App", tabs.getTabAt(0).getText());
        assertEquals("Saved", tabs.getTabAt(1).getText());
        Fragment recent = tab(activity, 0);
        // a.jpg has age 0, so it falls inside the recent tab and gives one row labelled Photo.
        assertEquals(1, list(recent).getChildCount());
        assertEquals("Photo", ((TextView) row(recent, 0).findViewById(R.id.txtVideoImage)).getText().toString());
    }

    /** Runs the drawer's slide to its end, as the frames that draw it would. */
    static void settle(DrawerLayout drawer) {
        // 20 frames of 20 ms give 400 ms of looper time. Each computeScroll steps the drawer's
        // slide, which otherwise would not move, since no frames are drawn.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        idle();
    }

    @Test
    public void shareItemOffersTheStoreLinkAndClosesTheDrawer() {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.START, false);
        ((NavigationView) activity.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.navigation_share, 0);
        settle(drawer);

        // The share item wraps its ACTION_SEND text intent in a chooser titled with the app name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Statuses", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Only the end of the text is compared: the store details path with the package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.syderix.whatsappstatusdownloader"));
        // settle has run the closing slide to its end, so the drawer reports closed.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void rateItemKeepsTheFlagAndFallsBackToTheStorePage() {
        // Registers a resolver for the web store page, so once activity checking is on, only this
        // fallback can start.
        Intent page = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.syderix.whatsappstatusdownloader"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
        MainActivity activity = startMain();
        NavigationView drawer = activity.findViewById(R.id.nvView);

        drawer.getMenu().performIdentifierAction(R.id.navigation_rate, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rating", false));
        // With checking still off, the first choice, the market URI, starts even though nothing
        // resolves it.
        assertEquals("market://details?id=com.syderix.whatsappstatusdownloader",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // From here an unresolvable start fails in the shadow, so the market intent fails and the
        // web page registered above is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer.getMenu().performIdentifierAction(R.id.navigation_rate, 0);
        assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackItemMailsDeviceInfoOrSaysThereIsNoMailApp() {
        MainActivity activity = startMain();
        NavigationView drawer = activity.findViewById(R.id.nvView);

        drawer.getMenu().performIdentifierAction(R.id.navigation_feedback, 0);
        // The mail intent is wrapped in a chooser and carried as its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        // For a mailto URI the scheme-specific part is the recipient address.
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Application Name : Statuses\n"));
        assertTrue(body.contains("Android Version : " + StatusUtils.getDeviceInfo()));

        // No app is registered for mailto, so with checking on the start fails and a toast is
        // shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer.getMenu().performIdentifierAction(R.id.navigation_feedback, 0);
        assertEquals("No email client found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitItemFinishes() {
        MainActivity activity = startMain();
        ((NavigationView) activity.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.navigation_exit, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnlyWithinTwoSecondsOfAHint() {
        MainActivity activity = startMain();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh activity for the drawer case, since the first one is finishing.
        activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // With the drawer open, back closes it rather than counting toward leaving.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        // Two seconds pass, so the next press only shows the hint; the press after it falls within
        // two seconds of the hint and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preferencesKeepFlagsInTheAppPrefFile() {
        Context context = RuntimeEnvironment.getApplication();
        // getInstance and a new AppPreferences read and write the same private file, app_pref, so
        // a flag set through one is seen by all.
        AppPreferences.getInstance(context).putBoolean("shown", true);
        assertTrue(AppPreferences.getInstance(context).getBoolean("shown"));
        // A key never written reads as false.
        assertFalse(AppPreferences.getInstance(context).getBoolean("never"));
        assertTrue(new AppPreferences(context).getBoolean("shown"));
        assertTrue(context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("shown", false));
    }
}
