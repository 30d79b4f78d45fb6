/*
 * Base for the Robolectric tests. Before each test it makes AsyncTasks run on the calling thread
 * and empties FileProvider's cached storage roots; after each it advances the main looper two
 * seconds so posted work finishes. Helpers build status files with a chosen modification age,
 * start MainActivity with storage already granted, and reach a tab's fragment, then its
 * RecyclerView, then a row, in that order. Subclasses share the protected controller that
 * startMain sets, so anything reading it must run after startMain.
 */
package com.syderix.whatsappstatusdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** What the tests share: the app's AsyncTasks run in place, files with an age, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    @Before
    public void runTasksInPlaceWithFreshStorageRoots() throws Exception {
        // Runnable::run does each task's background part inline during execute, but its result is
        // still posted to the main looper, which is why tests call idle() before reading the
        // screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the storage roots it met first; each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so setAccessible is required and get(null) reads it
        // without an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Lets delayed work end, such as StatusUtils' share guard, which outlives a test. */
    @After
    public void runDelayedWork() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public static File file(File dir, String name, long ageMillis) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        // Backdates the file by ageMillis: 3600_000 makes it one hour old. The tests rely on this
        // age for newest-first ordering and for the recent tab's one-day cutoff. The content is
        // the file's own name, so every file is non-empty.
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    /** Runs what is due on the main thread, with time for a layout pass. */
    public static void idle() {
        // 50 ms of looper time runs both immediate messages and those posted with a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Null until startMain runs; tests that read the toolbar or pause the activity go through it.
     */
    protected ActivityController<MainActivity> main;

    /** MainActivity started with storage granted, its lists loaded. */
    public MainActivity startMain() {
        // Granted before the activity is built, so its permission check passes and the lists load
        // straight away instead of a request being made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    /** The page of MainActivity's pager at this position. */
    public static Fragment tab(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The tests read views from the returned fragment, so its page must already have been
        // created by the pager.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    public static RecyclerView list(Fragment tab) {
        // getView is null until the fragment has built its view, so call this after startMain has
        // idled.
        return tab.getView().findViewById(R.id.recyclerViewStatus);
    }

    public static View row(Fragment tab, int position) {
        // Counts laid-out RecyclerView children, so position means an on-screen row, and null
        // comes back past the last one.
        return list(tab).getChildAt(position);
    }
}
