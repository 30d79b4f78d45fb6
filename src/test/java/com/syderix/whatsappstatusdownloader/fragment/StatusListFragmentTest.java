/*
 * Tests StatusListFragment on MainActivity's two tabs: the recent tab at position 0, built from
 * the status folder, and the saved tab at position 1, built from the app's own folder. Each test
 * lays out files with ages, starts the activity, then reads both the fragment's statuses list and
 * the RecyclerView rows, whose label and icon resource show the type and saved state. Actions go
 * through the row buttons and the toolbar's delete item, with idle() after each so posted task
 * results reach the screen. MediaImages answers for the media store's authority, so deletion can
 * be checked against it.
 */
package com.syderix.whatsappstatusdownloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syderix.whatsappstatusdownloader.AppHost;
import com.syderix.whatsappstatusdownloader.MainActivity;
import com.syderix.whatsappstatusdownloader.R;
import com.syderix.whatsappstatusdownloader.utility.StatusUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class StatusListFragmentTest extends AppHost {

    /**
     * One hour in milliseconds, used for file ages.
     */
    static final long HOUR = 3600_000L;

    static String label(View row) {
        return ((TextView) row.findViewById(R.id.txtVideoImage)).getText().toString();
    }

    static int icon(View row, int id) {
        // The drawable resource the ImageView was inflated from, for example
        // R.drawable.ic_download.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recentTabListsTodaysPhotosAndVideosNewestFirst() throws Exception {
        File statuses = StatusUtils.getWhatsAppStatusDirectory();
        // 25 hours is past the one-day cutoff, and notes.txt is neither photo nor video, so only
        // three of the five files become rows.
        file(statuses, "old.jpg", 25 * HOUR);
        file(statuses, "notes.txt", HOUR);
        file(statuses, "saved.jpg", 3 * HOUR);
        file(statuses, "clip.mp4", 2 * HOUR);
        file(statuses, "new.png", 0);
        // A copy in the saved folder marks saved.jpg as downloaded, which its row shows with
        // ic_downloaded.
        file(StatusUtils.getStatusDirectory(), "saved.jpg", 0);

        StatusListFragment recent = (StatusListFragment) tab(startMain(), 0);

        assertEquals(3, list(recent).getChildCount());
        // Newest first: new.png at age 0, clip.mp4 at 2 hours, saved.jpg at 3 hours.
        assertEquals("new.png", recent.statuses.get(0).fileName);
        assertEquals("clip.mp4", recent.statuses.get(1).fileName);
        assertEquals("saved.jpg", recent.statuses.get(2).fileName);
        assertEquals("Photo", label(row(recent, 0)));
        assertEquals("Video", label(row(recent, 1)));
        assertEquals(R.drawable.ic_download, icon(row(recent, 0), R.id.imgDownloadShare));
        assertEquals(R.drawable.ic_downloaded, icon(row(recent, 2), R.id.imgDownloadShare));
    }

    @Test
    public void emptyListOffersToOpenWhatsApp() {
        MainActivity activity = startMain();
        // No files exist, so the empty layout is shown instead of rows.
        View empty = tab(activity, 0).getView().findViewById(R.id.layoutEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        empty.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        // Nothing resolves WhatsApp's launcher yet, so the click only toasts.
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());

        // Registering a launcher activity for the com.whatsapp package lets the same click start
        // it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
        empty.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void pullingDownLoadsTheFolderAgain() throws Exception {
        file(StatusUtils.getWhatsAppStatusDirectory(), "a.jpg", HOUR);
        StatusListFragment recent = (StatusListFragment) tab(startMain(), 0);
        assertEquals(1, list(recent).getChildCount());

        // b.jpg is added after the first load, so it appears only once the folder is read again.
        file(StatusUtils.getWhatsAppStatusDirectory(), "b.jpg", 0);
        // A pull that goes far enough ends in the layout's refresh listener, once its spinner has
        // animated in; Robolectric draws no animation, so the listener is called as the pull would.
        SwipeRefreshLayout swipe = recent.getView().findViewById(R.id.swipeToRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The grid's list changes only on the main thread, when the load posts its result.
        assertEquals(0, recent.statuses.size());
        idle();
        // Both a.jpg and b.jpg are listed after the reload.
        assertEquals(2, list(recent).getChildCount());
    }

    @Test
    public void savingCopiesScansAndDropsTheRow() throws Exception {
        file(StatusUtils.getWhatsAppStatusDirectory(), "a.jpg", HOUR);
        StatusListFragment recent = (StatusListFragment) tab(startMain(), 0);

        // Saving copies a.jpg into the saved folder, hands the copy to the media scanner, and
        // removes the row from the recent tab.
        row(recent, 0).findViewById(R.id.imgDownloadShare).performClick();
        idle();

        File saved = new File(StatusUtils.getStatusDirectory(), "a.jpg");
        assertTrue(saved.exists());
        // ShadowMediaScannerConnection records every path passed to scanFile.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        // With its only row gone, the recent tab falls back to the empty layout.
        assertEquals(0, list(recent).getChildCount());
        assertEquals(View.VISIBLE, recent.getView().findViewById(R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void savingSkipsSavedStatusesAndReportsFailedCopies() throws Exception {
        // kept.jpg is an hour old and gone.jpg is new, so gone.jpg is row 0 and kept.jpg is row 1.
        file(StatusUtils.getWhatsAppStatusDirectory(), "kept.jpg", HOUR);
        file(StatusUtils.getStatusDirectory(), "kept.jpg", 0);
        File gone = file(StatusUtils.getWhatsAppStatusDirectory(), "gone.jpg", 0);
        StatusListFragment recent = (StatusListFragment) tab(startMain(), 0);

        // kept.jpg already has a saved copy, so saving it does nothing and shows no toast.
        row(recent, 1).findViewById(R.id.imgDownloadShare).performClick();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // Deleting the source after the list loaded makes the copy fail: the toast reports it, no
        // file is left behind and both rows stay.
        gone.delete();
        row(recent, 0).findViewById(R.id.imgDownloadShare).performClick();
        idle();
        assertEquals("Failed to save", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(StatusUtils.getStatusDirectory(), "gone.jpg").exists());
        assertEquals(2, list(recent).getChildCount());
    }

    /** MainActivity on its Saved tab, with the toolbar's menu built. */
    StatusListFragment showSavedTab() {
        MainActivity activity = startMain();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The move to page 1 and this idle let the saved tab's view and the toolbar's menu exist
        // before they are read.
        idle();
        return (StatusListFragment) tab(activity, 1);
    }

    int deleteIcon() {
        // Reads the delete item's icon from the toolbar of the activity startMain built.
        MenuItem item = ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuDelete);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void savedTabListsSharableStatusesAndReloadsWhenShown() throws Exception {
        // a.jpg is two days old and still listed, so the saved tab has no age cutoff.
        file(StatusUtils.getStatusDirectory(), "a.jpg", 48 * HOUR);
        file(StatusUtils.getStatusDirectory(), "b.mp4", HOUR);
        file(StatusUtils.getWhatsAppStatusDirectory(), "c.jpg", 0);
        StatusListFragment saved = showSavedTab();
        assertEquals(2, list(saved).getChildCount());
        // b.mp4 is an hour old and newer than a.jpg, so the video is row 0.
        assertEquals("Video", label(row(saved, 0)));
        assertEquals("a.jpg", saved.statuses.get(1).fileName);
        // Saved rows show the share icon instead of the download one.
        assertEquals(R.drawable.ic_share, icon(row(saved, 1), R.id.imgDownloadShare));

        ViewPager pager = main.get().findViewById(R.id.viewPager);
        pager.setCurrentItem(0);
        // Saves c.jpg from the recent tab; returning to page 1 makes the saved tab reload and list
        // it first, as the newest file.
        row(tab(main.get(), 0), 0).findViewById(R.id.imgDownloadShare).performClick();
        pager.setCurrentItem(1);
        idle();
        assertEquals(3, list(saved).getChildCount());
        assertEquals("c.jpg", saved.statuses.get(0).fileName);
    }

    @Test
    public void sharingOffersTheFileThroughTheProvider() throws Exception {
        file(StatusUtils.getStatusDirectory(), "a.jpg", HOUR);
        StatusListFragment saved = showSavedTab();

        row(saved, 0).findViewById(R.id.imgDownloadShare).performClick();
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The file goes out as a content URI under the app's FileProvider authority, with read
        // permission granted to the receiver.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.syderix.whatsappstatusdownloader.provider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Lets StatusUtils' share guard lapse before the second click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With activity checking on and no app for ACTION_SEND, the start fails and the toast says
        // so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(saved, 0).findViewById(R.id.imgDownloadShare).performClick();
        assertEquals("Not any app to handle this action", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call flips delete mode through the toolbar item, so an even number of calls returns to
     * normal.
     */
    void toggleDeleteMode() {
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuDelete, 0);
        idle();
    }

    @Test
    public void deleteModeShowsDeleteButtonsAndBlocksSharingUntilPaused() throws Exception {
        file(StatusUtils.getStatusDirectory(), "a.jpg", HOUR);
        StatusListFragment saved = showSavedTab();
        assertEquals(View.GONE, row(saved, 0).findViewById(R.id.imgDeleteSavedStatus).getVisibility());

        toggleDeleteMode();
        assertEquals(View.VISIBLE, row(saved, 0).findViewById(R.id.imgDeleteSavedStatus).getVisibility());
        assertEquals(R.drawable.ic_menu_delete_abort, deleteIcon());
        // In delete mode a share click starts nothing.
        row(saved, 0).findViewById(R.id.imgDownloadShare).performClick();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        toggleDeleteMode();
        assertEquals(View.GONE, row(saved, 0).findViewById(R.id.imgDeleteSavedStatus).getVisibility());
        assertEquals(R.drawable.ic_menu_delete, deleteIcon());

        toggleDeleteMode();
        // Pausing the activity leaves delete mode, hiding the row's delete button and restoring
        // the item's icon.
        main.pause();
        idle();
        assertEquals(View.GONE, row(saved, 0).findViewById(R.id.imgDeleteSavedStatus).getVisibility());
        assertEquals(R.drawable.ic_menu_delete, deleteIcon());
    }

    @Test
    public void deletingRemovesTheFileAndItsMediaRow() throws Exception {
        File file = file(StatusUtils.getStatusDirectory(), "a.jpg", HOUR);
        // Registering MediaImages under MediaStore.AUTHORITY routes the app's media store calls to
        // it.
        MediaImages media = Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        media.paths.add(file.getAbsolutePath());
        StatusListFragment saved = showSavedTab();
        toggleDeleteMode();

        // The delete button removes the file and its media row by path, and the delete item goes
        // back to its normal icon.
        row(saved, 0).findViewById(R.id.imgDeleteSavedStatus).performClick();
        idle();

        assertFalse(file.exists());
        assertTrue(media.paths.isEmpty());
        assertEquals("Status deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(saved).getChildCount());
        assertEquals(View.VISIBLE, saved.getView().findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals(R.drawable.ic_menu_delete, deleteIcon());
    }

    /** The media store's images, as far as the app touches them: one row a file path. */
    public static class MediaImages extends ContentProvider {

        /**
         * File paths that count as media rows; a matching delete removes one.
         */
        final Set<String> paths = new HashSet<>();

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Returns 1 only for the external images URI, a selection of exactly the DATA column
            // with one placeholder, and a first argument that is a listed path. Any other call
            // returns 0 and leaves the path, so the test's emptiness check fails.
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)
                    && (MediaStore.MediaColumns.DATA + "=?").equals(where) && paths.remove(args[0]) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries, inserts and updates return nothing, since only delete is checked.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
