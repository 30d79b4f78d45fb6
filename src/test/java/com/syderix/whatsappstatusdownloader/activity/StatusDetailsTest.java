/*
 * Tests StatusDetails, the pager that shows statuses full screen, along with
 * RotatePageTransformer. open builds the activity from an intent that carries the list under
 * model_status, the start position and a screen type. The second overload writes the files first
 * and builds StatusFile entries with type 2 for videos and 1 for photos. Type 5 gives the save
 * action of the recent screen and 6 the share action of the saved one. Pages are reached through
 * the pager's adapter, and video state through Robolectric's shadow of the VideoView nested in
 * each page.
 */
package com.syderix.whatsappstatusdownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.syderix.whatsappstatusdownloader.AppHost;
import com.syderix.whatsappstatusdownloader.MainActivity;
import com.syderix.whatsappstatusdownloader.R;
import com.syderix.whatsappstatusdownloader.model.StatusFile;
import com.syderix.whatsappstatusdownloader.utility.RotatePageTransformer;
import com.syderix.whatsappstatusdownloader.utility.StatusUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;

public class StatusDetailsTest extends AppHost {

    /**
     * Replaced by every open call; the helpers below always read the activity opened last.
     */
    ActivityController<StatusDetails> details;

    void open(Intent intent) {
        details = Robolectric.buildActivity(StatusDetails.class, intent).setup();
        // Lets the posted page setup run before the pager is inspected.
        idle();
    }

    /** StatusDetails as a row click starts it, over these files of the folder. */
    void open(int type, int position, String... names) throws Exception {
        ArrayList<StatusFile> statuses = new ArrayList<>();
        for (String name : names) {
            File file = file(StatusUtils.getWhatsAppStatusDirectory(), name, 0);
            // Type 2 marks a video and 1 a photo, the same codes StartApp prints.
            statuses.add(new StatusFile(StatusUtils.isVideo(name) ? 2 : 1, file.getPath(), name, 1));
        }
        open(new Intent(RuntimeEnvironment.getApplication(), StatusDetails.class)
                .putExtra("model_status", statuses).putExtra("position", position).putExtra("status", type));
    }

    ViewPager pager() {
        return details.get().findViewById(R.id.pagerStatus);
    }

    View page(int position) {
        // getView is null if the fragment has not yet built its view.
        return ((Fragment) pager().getAdapter().instantiateItem(pager(), position)).getView();
    }

    /** Android's own video view inside the page's video view. */
    ShadowVideoView player(int position) {
        // The page's video_view is a container whose first child is the VideoView; its shadow
        // records the URI and the start, pause and stop calls.
        return shadowOf((VideoView) ((ViewGroup) page(position).findViewById(R.id.video_view)).getChildAt(0));
    }

    int actionIcon() {
        // Gives the drawable resource the action button was inflated from, ic_download_big or
        // ic_share_big.
        return shadowOf(((ImageView) details.get().findViewById(R.id.fabDownloadStatus)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowClickOpensThePagerOnThatStatus() throws Exception {
        // b.mp4 is an hour old and a.jpg is new, so the recent tab puts a.jpg first and row 1 is
        // the video.
        File video = file(StatusUtils.getWhatsAppStatusDirectory(), "b.mp4", 3600_000);
        file(StatusUtils.getWhatsAppStatusDirectory(), "a.jpg", 0);
        MainActivity activity = startMain();
        row(tab(activity, 0), 1).performClick();

        // Replays the intent MainActivity started, so the extras are exactly what a row click
        // sends.
        open(shadowOf(activity).getNextStartedActivity());
        // The pager opens on the clicked row's position.
        assertEquals(1, pager().getCurrentItem());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.imgStatus).getVisibility());
        assertEquals(View.GONE, page(0).findViewById(R.id.video_view).getVisibility());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.video_view).getVisibility());
        assertEquals(Uri.fromFile(video).toString(), player(1).getVideoURIString());
        assertEquals(R.drawable.ic_download_big, actionIcon());
    }

    @Test
    public void videosPlayWhenPreparedAndPauseWithTheirPageOrScreen() throws Exception {
        open(5, 0, "a.mp4", "b.mp4");
        // Playback starts only from the prepared listener, and since no media is loaded here, the
        // listener is called directly.
        player(0).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player(0).getCurrentVideoState());

        // Moving to page 1 stops page 0's video.
        pager().setCurrentItem(1);
        idle();
        assertEquals(ShadowVideoView.STOP, player(0).getCurrentVideoState());
        player(1).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player(1).getCurrentVideoState());

        // Pausing the activity pauses the current page's video, and resuming starts it again.
        details.pause();
        assertEquals(ShadowVideoView.PAUSE, player(1).getCurrentVideoState());
        details.resume();
        assertEquals(ShadowVideoView.START, player(1).getCurrentVideoState());
    }

    @Test
    public void tapZonesTurnPagesUpToTheEnds() throws Exception {
        open(6, 0, "a.jpg", "b.jpg", "c.jpg");
        // The left zone on the first page stays put, since there is no earlier page.
        page(0).findViewById(R.id.clickLeft).performClick();
        assertEquals(0, pager().getCurrentItem());
        page(0).findViewById(R.id.clickRight).performClick();
        page(1).findViewById(R.id.clickRight).performClick();
        // Lets the pager build page 2 before its tap zone is used.
        idle();
        // The right zone on the last page stays on page 2.
        page(2).findViewById(R.id.clickRight).performClick();
        assertEquals(2, pager().getCurrentItem());
        page(2).findViewById(R.id.clickLeft).performClick();
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void rotateTransformerTurnsPagesAboutTheirBottomCentre() {
        View page = new View(RuntimeEnvironment.getApplication());
        // A 100 by 200 page puts the pivot at its bottom centre, (50, 200).
        page.layout(0, 0, 100, 200);
        RotatePageTransformer transformer = new RotatePageTransformer();

        // Rotation is 18.75 degrees per unit of position: -0.4 × 18.75 = -7.5 here, and 1 × 18.75
        // = 18.75 below.
        transformer.transformPage(page, -0.4f);
        assertEquals(-7.5f, page.getRotation(), 0.001f);
        assertEquals(50f, page.getPivotX(), 0f);
        assertEquals(200f, page.getPivotY(), 0f);
        // Pages are turned only by rotation, with no sideways shift, and stay opaque at -0.4.
        assertEquals(0f, page.getTranslationX(), 0f);
        assertEquals(1f, page.getAlpha(), 0f);

        transformer.transformPage(page, 1f);
        assertEquals(18.75f, page.getRotation(), 0.001f);
        // At position 1 the page is fully turned away and transparent.
        assertEquals(0f, page.getAlpha(), 0f);
    }

    @Test
    public void actionButtonSavesOnTheRecentScreenAndSharesOnTheSavedOne() throws Exception {
        open(5, 0, "a.jpg");
        // Copies a.jpg into the saved folder; idle lets the task's result post the toast.
        details.get().findViewById(R.id.fabDownloadStatus).performClick();
        idle();
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        // A second press finds the copy already there and reports it instead of saving again.
        details.get().findViewById(R.id.fabDownloadStatus).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());

        open(6, 0, "b.mp4");
        assertEquals(R.drawable.ic_share_big, actionIcon());
        details.get().findViewById(R.id.fabDownloadStatus).performClick();
        Intent send = shadowOf(details.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    @Test
    public void recreatingKeepsListPageAndType() throws Exception {
        open(6, 1, "a.jpg", "b.jpg", "c.jpg");
        // recreate destroys and rebuilds the activity from its saved state; the list of three,
        // page 1 and type 6 must all survive.
        details.recreate();
        idle();
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(1, pager().getCurrentItem());
        assertEquals(R.drawable.ic_share_big, actionIcon());
    }
}
