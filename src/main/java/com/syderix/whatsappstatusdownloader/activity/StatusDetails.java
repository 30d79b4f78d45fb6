/*
 * Full-screen pager that shows one status at a time from a list handed over by the launching
 * intent or restored from saved state, starting at a given position. Each page is a fragment built
 * from its StatusFile. When a page is selected, its fragment is told to load its video and the
 * fragments on either side are paused. One floating button acts on the current page: with action
 * type 5 it copies the file into the status directory on a background task behind a progress
 * dialog, otherwise it shares the file. currentPosition is the shared state: page changes write
 * it, and the button, state saving and auto-play read it.
 */
package com.syderix.whatsappstatusdownloader.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syderix.whatsappstatusdownloader.R;
import com.syderix.whatsappstatusdownloader.fragment.StatusDetailsFragment;
import com.syderix.whatsappstatusdownloader.model.StatusFile;
import com.syderix.whatsappstatusdownloader.utility.PlaybackControl;
import com.syderix.whatsappstatusdownloader.utility.RotatePageTransformer;
import com.syderix.whatsappstatusdownloader.utility.StatusUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

public class StatusDetails extends AppCompatActivity {

    /**
     * Full list shown by the pager; its size bounds every page index used below.
     */
    private ArrayList<StatusFile> statuses;
    private ViewPager pager;
    /**
     * actionType picks download (5) or share for the button; currentPosition tracks the page on
     * screen and is saved across recreation.
     */
    private int actionType, currentPosition = 0;
    private Toolbar toolbar;
    private ImageView actionButton;
    private AdView adView;
    /**
     * Only the first page can auto-play, and only when it is a video; onCreate clears this
     * otherwise.
     */
    boolean autoPlay = true;

    /**
     * Copies one status into the status directory. If a file with its name is already saved, only
     * a toast is shown and no task starts.
     */
    private void saveStatus(final StatusFile status) {
        Log.d("myFilName", status.toString());
        if (StatusUtils.isAlreadySaved(status.fileName)) {
            StatusUtils.showToast(getApplicationContext(), "Already downloaded");
        } else {
            new AsyncTask<Void, Void, Boolean>() {

                private AlertDialog progressDialog;

                // Runs on the worker thread through doInBackground; the copy result becomes the
                // task's Boolean result.
                protected Boolean runSave(Void... params) {
                    return StatusUtils.copyToStatusDirectory(status.filePath);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Non-cancelable, so the user cannot dismiss it while the copy is still
                    // running.
                    progressDialog = new SpotsDialog(StatusDetails.this, "Downloading");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                protected void showResult(Boolean result) {
                    super.onPostExecute(result);
                    // The dialog closes one second after the result arrives, while the toast
                    // appears at once. The isShowing check skips a dialog that is already gone.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 1000);
                    if (result) {
                        StatusUtils.showToast(getApplicationContext(), "Status saved");
                    } else {
                        StatusUtils.showToast(getApplicationContext(), "Failed to save");
                    }
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return runSave(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    showResult(result);
                }
            }.execute();

        }
    }

    /**
     * Moves one page forward unless already on the last page: with 3 statuses and page 2 showing,
     * nothing happens. Does nothing before the pager is set up.
     */
    public void showNextPage() {
        if (pager != null) {
            if (pager.getCurrentItem() < statuses.size() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Moves one page back unless page 0 is showing.
     */
    public void showPreviousPage() {
        if (pager != null) {
            if (pager.getCurrentItem() >= 1) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps the forced non-fullscreen flag for fullscreen before the layout is set, so the
        // viewer hides the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_status_details);


        // status type 5: WhatsApp statuses, otherwise saved statuses
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated activity reopens on the page the
            // user had reached rather than the launch position. The keys match those written in
            // onSaveInstanceState.
            statuses = (ArrayList<StatusFile>) savedInstanceState.getSerializable("model_status");
            currentPosition = savedInstanceState.getInt("position", 0);
            actionType = savedInstanceState.getInt("status", 5);
        } else {
            statuses = (ArrayList<StatusFile>) getIntent().getSerializableExtra("model_status");
            currentPosition = getIntent().getIntExtra("position", 0);
            actionType = getIntent().getIntExtra("status", 5);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = findViewById(R.id.pagerStatus);
        actionButton = findViewById(R.id.fabDownloadStatus);
        if (actionType == 5)
            actionButton.setImageResource(R.drawable.ic_download_big);
        else
            actionButton.setImageResource(R.drawable.ic_share_big);


        try {
            StatusFile item = statuses.get(currentPosition);
            // The first page follows the same rule as the pages selected later.
            if (item.index == 2)
                actionButton.setVisibility(View.GONE);
            // file type 2 is a video
            if (statuses.get(currentPosition).fileType != 2)
                autoPlay = false;

            final DetailsPagerAdapter pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(currentPosition);
            // Posted to the pager's message queue so it runs after the current layout pass, once
            // the first page's fragment has been added; instantiateItem then finds that fragment
            // and does not build another.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    if (autoPlay) {
                        PlaybackControl currentPlayBackControl = (PlaybackControl) pagerAdapter.instantiateItem(pager, currentPosition);
                        if (currentPlayBackControl != null)
                            currentPlayBackControl.loadVideo();
                    }
                }
            });


            // The transformer is created by reflection from its class, so it needs a public
            // no-argument constructor. If creation fails, the error is printed and no transformer
            // is set.
            PageClassHolder pageHolder = new PageClassHolder(RotatePageTransformer.class);
            try {
                pager.setPageTransformer(true, pageHolder.pageClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reads currentPosition at click time, so the button acts on whichever page is
            // showing, not the one first opened.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final StatusFile item = statuses.get(currentPosition);
                    if (actionType == 5) {
                        saveStatus(item);
                    } else {
                        StatusUtils.shareFile(StatusDetails.this, item.filePath);
                    }
                }
            });


            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Kept in sync here so the button, state saving and the checks below use the
                    // selected page.
                    currentPosition = position;
                    if (statuses.get(position).index == 2)
                        actionButton.setVisibility(View.GONE);
                    else
                        actionButton.setVisibility(View.VISIBLE);
                    // Starts the selected page's video, then pauses the pages on either side.
                    PlaybackControl currentPlayBackControl = (PlaybackControl) pagerAdapter.instantiateItem(pager, position);
                    if (currentPlayBackControl != null)
                        currentPlayBackControl.loadVideo();

                    // A neighbour is touched only when it exists. With 4 statuses at position 3,
                    // only position 2 is paused; at position 0, only position 1.
                    if (pager.getCurrentItem() < statuses.size() - 1) {
                        PlaybackControl nextFragment = (PlaybackControl) pagerAdapter.instantiateItem(pager, position + 1);
                        if (nextFragment != null)
                            nextFragment.pausePlayback();
                    }
                    if (pager.getCurrentItem() > 0) {
                        PlaybackControl nextFragment = (PlaybackControl) pagerAdapter.instantiateItem(pager, position - 1);
                        if (nextFragment != null)
                            nextFragment.pausePlayback();
                    }
                }
            });
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            finish();
        }


        // Ad Code
        adView = findViewById(R.id.adView);
        // Builds a banner ad request with one registered test device and starts loading it into
        // the layout's ad view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C6ABFC0CBB33657DC0C265C40A98624C")
                .build();
        adView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared click counter in StatusUtils each time this viewer is destroyed, which
        // also happens on rotation.
        StatusUtils.clickCount = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the list, page and action type under the same keys onCreate reads, so a recreated
        // viewer resumes on the same page with the same button.
        outState.putSerializable("model_status", statuses);
        outState.putInt("position", currentPosition);
        outState.putInt("status", actionType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Pairs a page transformer class with its simple name; toString returns that name so the
     * holder can serve as a label.
     */
    private static final class PageClassHolder {
        final String className;
        final Class<? extends ViewPager.PageTransformer> pageClass;

        public PageClassHolder(Class<? extends ViewPager.PageTransformer> pageClass) {
            this.pageClass = pageClass;
            this.className = pageClass.getSimpleName();
        }

        @Override
        public String toString() {
            return className;
        }
    }

    /**
     * Builds one detail fragment per status. FragmentPagerAdapter keeps created fragments in the
     * fragment manager, which is why instantiateItem above returns the live page.
     */
    private class DetailsPagerAdapter extends FragmentPagerAdapter {

        DetailsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return statuses.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager has no fragment for this position yet.
            return StatusDetailsFragment.newInstance(statuses.get(position));
        }
    }
}
