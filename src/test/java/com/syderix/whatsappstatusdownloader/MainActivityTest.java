package com.syderix.whatsappstatusdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.syderix.whatsappstatusdownloader.utility.StatusUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppHost {

    @Test
    public void asksForStorageThenShowsTabsListingStatuses() throws Exception {
        file(StatusUtils.getWhatsAppStatusDirectory(), "a.jpg", 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, tabs.getTabCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        idle();

        assertEquals(2, tabs.getTabCount());
        assertEquals("Whats App", tabs.getTabAt(0).getText());
        assertEquals("Saved", tabs.getTabAt(1).getText());
        Fragment recent = tab(activity, 0);
        assertEquals(1, list(recent).getChildCount());
        assertEquals("Photo", ((TextView) row(recent, 0).findViewById(R.id.txtVideoImage)).getText().toString());
    }
}
