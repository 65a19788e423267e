/*
 * Base for the screen tests. Before each test it makes AsyncTask work run inline, points external
 * storage at a per-process temporary folder, empties that folder and recreates the two app
 * folders. Helpers launch activities through Robolectric and idle the main looper, and can hold
 * background work and replay it later to imitate slow loading. Others read registered receivers,
 * started activities and the saved-apps preference, install fake launchable apps, build posted
 * notifications, and deliver taps and long presses at a view's centre. holdBackgroundWork replaces
 * the executor until release or the next setup, so the two are meant to be used in pairs.
 */
package mibevan.notisave;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import mibevan.notisave.storage.StoragePaths;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with AsyncTask work done at once on the calling thread, so each
 * step ends once the main looper is idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The process id in the name keeps separate test processes apart, while tests within one
     * process share this folder and reset it.
     */
    private static final File EXTERNAL_STORAGE = new File(System.getProperty("java.io.tmpdir"), "notisave-test-storage-" + ProcessHandle.current().pid());
    protected Application app;

    @Before
    public void setUpApp() {
        // Reset on every test, so an executor left holding work by an earlier test does not keep
        // swallowing tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // The storage folders are fixed when the app's classes load: every test gets the same
        // external storage, emptied of what an earlier test left.
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_STORAGE.toPath());
        // The whole folder, root included, is removed; mkdirs then recreates the root together
        // with each app folder.
        delete(EXTERNAL_STORAGE);
        StoragePaths.statusDir.mkdirs();
        StoragePaths.notiSaveDir.mkdirs();
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first, because File.delete fails on a directory that is not empty.
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        file.delete();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Holds background work back until release, as a slow device would. */
    protected static List<Runnable> holdBackgroundWork() {
        // Each task submitted from now on is only added to the returned list, in submission order.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    protected static void release(List<Runnable> held) {
        // The inline executor is restored before the replay. Tasks started by the held ones then
        // run at once instead of being added to the list while it is being iterated.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable work : held) {
            work.run();
        }
        // Running the looper delivers whatever the replayed tasks posted back to the main thread.
        idle();
    }

    /** How many receivers are registered for the action, on any context of the app. */
    protected int receivers(String action) {
        // Counts the registered receivers whose filter matches a bare intent with this action.
        return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setClass points the intent at the screen, so callers may pass an intent without a
        // component. setup drives the activity to resumed and visible, and idle then runs the work
        // it posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup();
        idle();
        return controller;
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return launch(screen, intent).get();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** The next activity started from anywhere in the app, or null. */
    protected Intent nextStarted() {
        // Each call pops one intent from the shadow's queue, so it answers once for each start.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only fragments directly in the activity's own manager are searched, not child fragments;
        // the first one of the type wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Installs a launchable app with that label. */
    protected void installApp(String packageName, CharSequence label) {
        // The label is set on the application, the activity and the resolve entry, so the app gets
        // the same text whichever of the three it reads.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = info.applicationInfo;
        activity.nonLocalizedLabel = label;
        info.activities = new ActivityInfo[]{activity};
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = activity;
        launcher.nonLocalizedLabel = label;
        // The launcher entry makes the app show up in a MAIN/LAUNCHER query.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** The apps whose notifications are saved, as the app selection stores them. */
    protected void saveApps(String joinedPackages) {
        // commit writes synchronously, so the value is stored before any screen reads it.
        app.getSharedPreferences("lockedApps", 0).edit().putString("pkgName", joinedPackages).commit();
    }

    /** A name with a style span, as apps may give their label. */
    protected static CharSequence styled(String name) {
        SpannableString label = new SpannableString(name);
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
        return label;
    }

    protected String savedApps() {
        // Returns "" when nothing is stored, so the tests compare against the empty string
        // directly.
        return app.getSharedPreferences("lockedApps", 0).getString("pkgName", "");
    }

    protected static StatusBarNotification posted(String packageName, String title, String text, Bitmap largeIcon, Notification.Action action) {
        Notification.Builder builder = new Notification.Builder(RuntimeEnvironment.getApplication())
                .setSmallIcon(R.drawable.logo).setContentTitle(title).setContentText(text);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (action != null) {
            builder.addAction(action);
        }
        // Uses id 1, no tag, post time 0 and this process's user, with the package name serving as
        // both package and op package.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, builder.build(), Process.myUserHandle(), null, 0);
    }

    protected static Bitmap avatar() {
        // A 4 by 4 bitmap is enough to set as a large icon.
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    protected static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are the view's own centre, since the event is dispatched to the view
        // directly.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
    }

    /** A tap on a row of a list, at the row's centre, once the list has laid out its last change. */
    protected static void tapRow(View list, View row) {
        // Advancing the clock, rather than only idling, also runs delayed work due within 100 ms
        // before the tap.
        idleFor(100);
        rowEvent(list, row, MotionEvent.ACTION_DOWN);
        rowEvent(list, row, MotionEvent.ACTION_UP);
        idle();
    }

    protected static void longPressRow(View list, View row) {
        idleFor(100);
        rowEvent(list, row, MotionEvent.ACTION_DOWN);
        // Holding 1000 ms between down and up goes past the platform's long-press timeout, so the
        // press counts as long.
        idleFor(1000);
        rowEvent(list, row, MotionEvent.ACTION_UP);
        idle();
    }

    private static void rowEvent(View list, View row, int action) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are in the list's frame: the event goes to the list, which routes it to
        // the child under that point.
        MotionEvent event = MotionEvent.obtain(now, now, action, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
    }
}
