package cn.lorvaria.qqcarbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.lorvaria.qqcarbox.dao.AddDataDao;
import cn.lorvaria.qqcarbox.dao.CollectDBHelper;
import cn.lorvaria.qqcarbox.dao.CollectDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server (reached as the JVM's HTTP proxy) and a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;

    @Before
    public void startServer() {
        // The DAOs keep their helper in static fields; each test has a new app, so a new database.
        ReflectionHelpers.setStaticField(CollectDBHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(CollectDao.class, "openHelper", null);
        ReflectionHelpers.setStaticField(CollectDao.class, "collectDao", null);
        ReflectionHelpers.setStaticField(AddDataDao.class, "openHelper", null);
        ReflectionHelpers.setStaticField(AddDataDao.class, "collectDao", null);
        useServer(new ApiServer());
    }

    @After
    public void stopServer() {
        server.stop();
        if (MainApplication.queue != null) {
            MainApplication.queue.stop();
        }
    }

    /** Replaces the running server, e.g. with one on another data file. */
    protected void useServer(ApiServer next) {
        if (server != null) {
            server.stop();
        }
        server = next;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
    }

    /** The stand-in server's data, to change and hand to serve(). */
    protected static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/content.json")), StandardCharsets.UTF_8));
    }

    /** Replaces the running server with one on the given data. */
    protected void serve(JSONObject data) throws Exception {
        File file = File.createTempFile("content", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        useServer(new ApiServer(file.getPath()));
    }

    /** Runs what is due on the main thread, moves the clock 100 ms and gives the network a moment. */
    protected static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitFor(String what, Callable<Boolean> condition) {
        for (int i = 0; i < 300; i++) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            step();
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the app's request queue has answered every request, then runs what the answers posted. */
    protected static void settle() {
        waitFor("the requests", () -> ((Set<?>) ReflectionHelpers.getField(MainApplication.queue, "mCurrentRequests")).isEmpty());
        step();
    }

    /**
     * The host's part from the launcher on: builds each activity that the shown one starts, until MainActivity
     * shows its first tab's list, which it returns; passed gets each activity's name.
     */
    protected static ListView launchToFirstList(List<String> passed) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(TransitionActivity.class).setup().get();
        passed.add(activity.getClass().getSimpleName());
        for (int i = 0; i < 300 && !(activity instanceof MainActivity); i++) {
            step();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                passed.add(activity.getClass().getSimpleName());
            }
        }
        final ListView list = (ListView) activity.findViewById(R.id.search_result_strategy_list);
        waitFor("MainActivity's first list", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }
}
