package com.galtetro.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.database.Database;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.manager.LoginManagerImpl;
import com.galtetro.lite.player.PlayerManager;
import com.galtetro.lite.playlist.PlayList;
import com.galtetro.lite.service.PlayerService;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part that Robolectric leaves to its caller: the process's singletons start fresh,
 * the services and activities the app starts are run, and the main looper is idled while the
 * app's jobs and loaders work.
 */
public final class AppHost {

    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static final List<ActivityController<Activity>> ACTIVITIES = new ArrayList<>();
    private static Canvas sFrame;
    private static int sStartId;

    static {
        // A device runs view animations (fragment fades, the refresh spinner's moves) as frames pass.
        ShadowView.setUseRealViewAnimations(true);
    }

    private AppHost() {
    }

    /**
     * A process end: the app's singletons are dropped, so the next start finds none, as in a new
     * process.
     */
    public static void resetProcess() {
        JobManager jobs = (JobManager) getStatic(GaltetroJobManager.class, "sInstance");
        if (jobs != null) {
            jobs.stop();
        }
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            end(ACTIVITIES.get(i));
        }
        for (Class<?> cls : new Class<?>[]{GaltetroJobManager.class, DatabaseHelper.class, Database.class,
                PlayList.class, PlayerManager.class, LoginManagerImpl.class}) {
            setStatic(cls, "sInstance", null);
        }
        setStatic(PlayerService.class, "mPlayer", null);
        setStatic(PlayerService.class, "mSleepValue", 0);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(Picasso.class, "singleton", null);
        SERVICES.clear();
        ACTIVITIES.clear();
    }

    /**
     * Ends the activity as the system does when its process goes: its loaders close their
     * cursors.
     */
    private static void end(ActivityController<Activity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    public static ActivityController<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(cls, launcher).setup();
        ACTIVITIES.add(controller);
        idle(500);
        return controller;
    }

    /**
     * Runs what the app posted and started, for at least the given time on the app's clock and
     * on the wall clock (the stand-in answers in real time).
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        long appEnd = SystemClock.uptimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < appEnd);
    }

    /**
     * Runs what the app posted and started until the condition holds (10 s at most).
     */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One frame of the display: the time moves on, what is due runs, and the shown activities
     * are drawn at the frame's time (drawing runs the views' scroll animations, such as the
     * drawer's, and their view animations).
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        runStartedServices();
        ActivityController<Activity> top = ACTIVITIES.isEmpty() ? null : ACTIVITIES.get(ACTIVITIES.size() - 1);
        if (top != null && top.get().isFinishing() && ACTIVITIES.size() > 1) {
            // The system's part when the top activity finishes: the one below comes back.
            top.pause();
            ACTIVITIES.remove(top);
            ACTIVITIES.get(ACTIVITIES.size() - 1).restart().resume();
            top.stop().destroy();
        }
        for (ActivityController<Activity> controller : ACTIVITIES) {
            Activity activity = controller.get();
            View decor = activity.getWindow().getDecorView();
            if (!activity.isFinishing() && decor.isShown() && decor.getWidth() > 0) {
                if (sFrame == null || sFrame.getWidth() != decor.getWidth() || sFrame.getHeight() != decor.getHeight()) {
                    sFrame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
                }
                setDrawingTime(decor, SystemClock.uptimeMillis());
                decor.draw(sFrame);
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Hands every intent the app sent with startService to its service: one instance a service.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = SERVICES.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    SERVICES.put(cls, controller);
                }
                controller.withIntent(intent).startCommand(0, ++sStartId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ActivityController<Activity> openStartedActivity() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> below = ACTIVITIES.isEmpty() ? null : ACTIVITIES.get(ACTIVITIES.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (below != null) {
            below.stop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The earlier instance of the class and the activities above it finish.
            for (int i = 0; i < ACTIVITIES.size(); i++) {
                if (ACTIVITIES.get(i).get().getClass() == cls) {
                    while (ACTIVITIES.size() > i) {
                        ACTIVITIES.get(i).get().finish();
                        ACTIVITIES.remove(i).destroy();
                    }
                }
            }
        }
        ACTIVITIES.add(controller);
        idle(300);
        return controller;
    }

    /**
     * The system download manager's part for one request: it fetches the request's URL into its
     * destination and marks it done (or failed), runs what happens meanwhile, then tells the app.
     */
    public static void finishDownload(long id, boolean success) throws Exception {
        finishDownload(id, success, null);
    }

    public static void finishDownload(long id, boolean success, Runnable meanwhile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        if (success) {
            HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
            File file = new File(shadow.getDestination().getPath());
            file.getParentFile().mkdirs();
            long size = 0;
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; size += n) {
                    out.write(buffer, 0, n);
                }
            }
            shadow.setTotalSize(size);
            shadow.setBytesSoFar(size);
        }
        shadow.setStatus(success ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        if (meanwhile != null) {
            meanwhile.run();
        }
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        app.sendBroadcast(done);
        idle(300);
    }

    /**
     * The texts of the shown TextViews under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The shown view whose own text is the given one, or null.
     */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls the list to the row that shows the text and taps it, as a finger would.
     */
    public static void tapRow(AbsListView list, String text) {
        View label = withText(list, text);
        for (int i = 0; label == null && i < list.getCount(); i++) {
            list.setSelection(i);
            idle(30);
            label = withText(list, text);
        }
        if (label == null) {
            throw new AssertionError("no row shows " + text);
        }
        int position = list.getPositionForView(label);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle(300);
    }

    /**
     * A finger's pull down the view: down on its lower part, moves of 600 px in all, up.
     */
    public static void pull(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() * 0.6f;
        long down = SystemClock.uptimeMillis();
        touch(view.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) {
            idle(20);
            touch(view.getRootView(), down, MotionEvent.ACTION_MOVE, x, y + 30 * i);
        }
        touch(view.getRootView(), down, MotionEvent.ACTION_UP, x, y + 600);
        idle(300);
    }

    private static void touch(View root, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static int count(Uri uri, String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static void setDrawingTime(View view, long time) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(view);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, time);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object getStatic(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
