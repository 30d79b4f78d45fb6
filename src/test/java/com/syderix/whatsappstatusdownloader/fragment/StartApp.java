/*
 * Runs the app once under Robolectric over real files and prints the lists as text instead of
 * asserting. The files are copied into the status folder before MainActivity is built, so the
 * first load sees them. The loop then gives the loads time to finish, and the printout walks the
 * tabs in order, pairing tab i with the i-th fragment of the support fragment manager.
 */
package com.syderix.whatsappstatusdownloader.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.syderix.whatsappstatusdownloader.MainActivity;
import com.syderix.whatsappstatusdownloader.R;
import com.syderix.whatsappstatusdownloader.model.StatusFile;
import com.syderix.whatsappstatusdownloader.utility.StatusUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The host's part of a start, run by name only (see README): copies the files of the folder given
 * as -Dstatuses into the status folder, starts the app with storage granted and prints each tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The folder defaults to the working directory; listFiles returns null when the path is
        // not a readable directory, and then nothing is copied.
        File[] given = new File(System.getProperty("statuses", ".")).listFiles();
        // Passing false leaves each copy with the copy time rather than the source's date, so
        // every copied file counts as new however old the source is.
        for (File file : given == null ? new File[0] : given)
            if (file.isFile())
                FileUtils.copyFileToDirectory(file, StatusUtils.getWhatsAppStatusDirectory(), false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lists load in AsyncTasks; this waits for them to reach the screen.
        for (int i = 0; i < 50; i++) {
            // Advances both real time and looper time, 50 rounds of 20 ms, about one second of
            // each.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab \"" + tabs.getTabAt(i).getText() + "\":");
            // Assumes the fragment manager lists the tab fragments in tab order, with nothing else
            // before them.
            StatusListFragment tab = (StatusListFragment) activity.getSupportFragmentManager().getFragments().get(i);
            // Type 2 is printed as Video and anything else as Photo; the saved mark comes from the
            // downloaded flag.
            for (StatusFile status : tab.statuses)
                System.out.println("  " + (status.fileType == 2 ? "Video " : "Photo ") + status.fileName
                        + (status.downloaded ? " (saved)" : ""));
        }
    }
}
