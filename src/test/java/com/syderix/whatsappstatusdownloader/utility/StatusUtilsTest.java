/*
 * Exercises StatusUtils on Robolectric's simulated external storage, with files made by AppHost's
 * file helper from a folder, a name and a number. A failed load must leave the caller's list empty
 * even when it held a stale entry. Copying, deleting and sharing are checked by their return
 * values and by the intents the activity starts.
 */
package com.syderix.whatsappstatusdownloader.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.syderix.whatsappstatusdownloader.AppHost;
import com.syderix.whatsappstatusdownloader.MainActivity;
import com.syderix.whatsappstatusdownloader.model.StatusFile;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

public class StatusUtilsTest extends AppHost {

    @Test
    public void loadStatusesClearsForAMissingFolderAndKeepsOldSavedMedia() throws Exception {
        ArrayList<StatusFile> out = new ArrayList<>();
        out.add(new StatusFile(1, "x.jpg", "x.jpg", 1));
        StatusUtils.loadStatuses(5, out);
        assertTrue(out.isEmpty());
        // The saved folder can't be made while a file holds its parent's name.
        File blocker = file(Environment.getExternalStorageDirectory(), "Pictures", 0);
        out.add(new StatusFile(1, "x.jpg", "x.jpg", 1));
        StatusUtils.loadStatuses(6, out);
        assertTrue(out.isEmpty());
        blocker.delete();

        // old.mp4 gets 30L * 24 * 3600_000, which is 2,592,000,000 or 30 days in milliseconds, and
        // new.gif gets 0. The expected result holds new.gif first with fileType 1, then old.mp4
        // with fileType 2, and drops list.txt.
        file(StatusUtils.getStatusDirectory(), "old.mp4", 30L * 24 * 3600_000);
        file(StatusUtils.getStatusDirectory(), "new.gif", 0);
        file(StatusUtils.getStatusDirectory(), "list.txt", 0);
        StatusUtils.loadStatuses(6, out);
        assertEquals(2, out.size());
        assertEquals(1, out.get(0).fileType);
        assertEquals(2, out.get(1).fileType);
        assertEquals("old.mp4", out.get(1).fileName);
    }

    @Test
    public void copyFailsWhenTheSavedFolderIsAFile() throws Exception {
        File status = file(StatusUtils.getWhatsAppStatusDirectory(), "a.jpg", 0);
        File blocker = file(new File(Environment.getExternalStorageDirectory(), "Pictures"), "Status Downloader", 0);
        // Pictures/Status Downloader exists as a plain file, so the copy must report false, and
        // the next check shows it left that file in place.
        assertFalse(StatusUtils.copyToStatusDirectory(status.getPath()));
        assertTrue(blocker.isFile());
    }

    @Test
    public void deleteFileIsTrueForAMissingFileAndFalseOnError() {
        // A file that was never made still counts as deleted, while a null path gives false
        // instead of throwing.
        assertTrue(StatusUtils.deleteFile(new File(StatusUtils.getStatusDirectory(), "none.jpg").getPath()));
        assertFalse(StatusUtils.deleteFile(null));
    }

    @Test
    public void shareFileIgnoresASecondCallWithinASecond() throws Exception {
        String path = file(StatusUtils.getStatusDirectory(), "a.mp4", 0).getPath();
        MainActivity activity = startMain();

        StatusUtils.shareFile(activity, path);
        StatusUtils.shareFile(activity, path);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StatusUtils.shareFile(activity, path);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
