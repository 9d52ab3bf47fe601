/*
 * Base for the Robolectric job tests. Before each test it grants location and camera permissions,
 * starts the API server in-process, and swaps the application's HttpUtils for one that records
 * every URL and can answer from a per-test map. After each test it stops the server and drops the
 * event bus's default instance. Tests drive screens through helpers that launch activities, follow
 * started intents, click, type, run the main looper until a condition holds, read toasts, find
 * views by text, feed GPS fixes and simulate finger pulls.
 */
package com.belmera.afterdrivingdriver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import com.belmera.afterdrivingdriver.application.MyApplication;
import com.belmera.afterdrivingdriver.pullrefreshview.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import de.greenrobot.event.EventBus;

/** Shared set-up of the job tests: the API server stand-in in-process, and ways to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Started fresh in each setup and stopped in stopServer.
     */
    protected ApiServer server;
    protected Application app;
    /** The URL of each request the app sent, in order. */
    protected final List<String> sent = new CopyOnWriteArrayList<>();
    /** Replies a test gives in place of the server's, by the last part of the request's path. */
    protected final Map<String, String> replies = new ConcurrentHashMap<>();
    /** The callback of the last download the app began. */
    protected RequestCallBack<File> download;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so runtime permission checks for location and the
        // camera pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        server = ApiServer.start();
        // The current client is captured first, so the wrapper can pass unanswered requests on to
        // it.
        final HttpUtils http = MyApplication.getInstance().getHttpUtil();
        // The field is reached by reflection, and setAccessible lifts its access check. The
        // replacement stays in place until the next setup swaps in another.
        java.lang.reflect.Field f = MyApplication.class.getDeclaredField("mHttpUtils");
        f.setAccessible(true);
        f.set(MyApplication.getInstance(), new HttpUtils() {
            @Override
            public void send(HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
                sent.add(url);
                // The key is the text after the last '/'; e.g. ".../getSerialsForCoupons.html"
                // looks up "getSerialsForCoupons.html". A query string would become part of the
                // key.
                final String reply = replies.get(url.substring(url.lastIndexOf('/') + 1));
                if (reply == null) {
                    // With no reply in the map, the request goes to the captured client and so to
                    // the server.
                    http.send(method, url, params, callBack);
                } else {
                    // Posted rather than called inline, so onSuccess runs on the main thread after
                    // send has returned, like a network reply. It runs when a wait next idles the
                    // looper; a reply from the map never calls onFailure.
                    new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess(new ResponseInfo<>(reply)));
                }
            }

            @Override
            public void download(String url, String target, RequestParams params, boolean autoResume,
                                 boolean autoRename, RequestCallBack<File> callBack) {
                sent.add(url);
                // Only the latest download callback is kept; a second download overwrites it.
                download = callBack;
                http.download(url, target, params, autoResume, autoRename, callBack);
            }
        });
    }

    /** Each request the app sent to that page went over HTTPS, and there was one at least. */
    protected void assertHttps(String page) {
        int n = 0;
        for (String url : sent) {
            // Matched with endsWith, so a page whose name is the tail of another page's name
            // matches both.
            if (url.endsWith(page)) {
                assertTrue(url, url.startsWith("https://"));
                n++;
            }
        }
        // Keeps the check from passing when nothing at all was sent to the page.
        assertTrue("nothing sent to " + page, n > 0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The default bus is a static that outlives the test; screens of this test must not hear the next one.
        java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        // With the field null, EventBus.getDefault builds a new bus on its next call.
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (replies come from the HTTP threads). */
    protected static void waitUntil(Callable<Boolean> condition) {
        // A 15 s limit in wall-clock time, not looper time, because replies come from real
        // threads.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                // Idling runs whatever the HTTP threads have posted so far; the short sleep gives
                // them time to post.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // fail() throws AssertionError, which is an Error, so it passes this catch unchanged;
            // only exceptions thrown by the condition are wrapped.
            throw new AssertionError(e);
        }
    }

    protected static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs the delayed tasks that fall due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the screen is laid out and
        // can take clicks when returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so each start
                // is returned only once.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Follows the intent to the activity it names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) {
        try {
            // Needs an explicit component. An implicit intent has none, and getComponent then
            // returns null.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String waitToast() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast counts, so callers reset ShadowToast first; otherwise an older toast
                // satisfies this at once.
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        // Idling after the click lets the listeners' posted work run before the test goes on.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view (or its descendant) showing exactly this text, or null. */
    protected static View findByText(View root, String text) {
        // Depth-first search that returns the first match in child order. The whole text is
        // compared, so "本田" does not match "本田  思域".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A position fix from the gps provider, as the device would give it. */
    protected void giveFix(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With the gps provider on, NetUtil.isLocationEnable reports location as enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        // With provider, accuracy, time and elapsed time all set, the fix counts as complete by
        // Location's own check.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Phone number used as the signed-in driver's userId and as the key for the server's records.
     */
    protected static final String DRIVER = "13800138000";

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String clickToast(Activity activity, int id) {
        // Reset first, so the toast returned is the one this click raised.
        ShadowToast.reset();
        click(activity, id);
        return waitToast();
    }

    protected static void waitCount(final ListView list, final int count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact count, not a minimum: a list that grows past count never satisfies
                // this, and the wait times out.
                return list.getCount() == count;
            }
        });
    }

    /** A finger pull of the given travel at the list's end (up) or top (down). */
    protected static void pull(PullToRefreshListView view, boolean up, int travel) {
        ListView list = view.getRefreshableView();
        // Shows the end to pull from; the 100 ms of looper time that follows lets the selection
        // take effect before the gesture.
        list.setSelection(up ? list.getCount() - 1 : 0);
        idleFor(100);
        // The finger starts 10 px inside the wrapper's edge and covers the travel in three equal
        // steps; e.g. a pull up of 160 moves y by about -53.3 each step and ends 160 px higher.
        float x = view.getWidth() / 2f, y = up ? view.getHeight() - 10 : 10, dy = (up ? -travel : travel) / 3f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events come 20 ms apart. min(i, 3) puts UP at the last MOVE's point, so the release
            // adds no travel of its own.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, y + Math.min(i, 3) * dy, 0);
            // Sent to the wrapper, so its own touch handling sees the whole gesture.
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
