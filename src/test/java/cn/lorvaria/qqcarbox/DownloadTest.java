/*
 * Exercises DownloadServices and the update check in MainPage. A download is started with a GGData
 * under "addata" and writes its file under the external storage directory, so each download test
 * first marks storage as mounted. Results are read from notification id 1, from the application's
 * queue of started activities, and from toasts. The first test covers progress, install,
 * FileProvider access, reuse of an existing file, and failure. The second test runs two downloads
 * on one service instance. The third test checks that the update check offers a download of the
 * new version and toasts only when the user asks.
 */
package cn.lorvaria.qqcarbox;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.data.GGData;
import cn.lorvaria.qqcarbox.util.DownloadServices;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    /**
     * Shared application, used for system services and for reading the activities and services it
     * recorded as started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the url varies between downloads; the name "极速赛车" is what the notification title shows
     * first.
     */
    private Intent ad(String url) {
        return new Intent(app, DownloadServices.class)
                .putExtra("addata", new GGData(9002, url, "http://img.appsite.example/ad/9002.png", "极速赛车", "t9002", 2));
    }

    private void download(String url) {
        // Start id 1 is passed for every download made through this helper.
        Robolectric.buildService(DownloadServices.class, ad(url)).create().startCommand(0, 1);
    }

    /**
     * Inflates the remote content view of notification 1 and joins its title and percent texts
     * with one space, giving strings such as "极速赛车 0%".
     */
    private String notified() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // apply(app, null) turns the RemoteViews into real views so their TextViews can be read.
        View view = shadowOf(manager).getNotification(1).contentView.apply(app, null);
        return ((TextView) view.findViewById(R.id.notification_title)).getText() + " "
                + ((TextView) view.findViewById(R.id.notification_percent)).getText();
    }

    private static void assertInstalls(File apk, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file://" + apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void downloadsWithProgressInstallsAndServesTheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Expected path: the url's last segment under qqcarbox/advertise.
        File apk = new File(Environment.getExternalStorageDirectory(), "qqcarbox/advertise/racer_9002.apk");
        download("http://dl.appsite.example/ad/racer_9002.apk");
        // Right after the start command, the notification already shows the ad name at 0%.
        assertEquals("极速赛车 0%", notified());
        waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertInstalls(apk, shadowOf(app).getNextStartedActivity());
        // The same notification id is reused for the completion text at 100%.
        assertEquals("下载完成，请点击安装！ 100%", notified());
        // The whole 40960-byte body must land in the file.
        assertEquals(40960, apk.length());

        // The authority must match the provider's; the advertise folder appears as the "advertise"
        // path segment of the content uri.
        Uri uri = FileProvider.getUriForFile(app, "cn.lorvaria.qqcarbox.fileprovider", apk);
        assertEquals("content://cn.lorvaria.qqcarbox.fileprovider/advertise/racer_9002.apk", uri.toString());
        InputStream in = app.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads one byte at a time until read() returns -1, then compares the result with the file
        // on disk.
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        assertArrayEquals(Files.readAllBytes(apk.toPath()), bytes.toByteArray());

        // With the server stopped, downloading the same url again must start the install at once,
        // with no wait, so the file already on disk is reused.
        server.stop();
        download("http://dl.appsite.example/ad/racer_9002.apk");
        assertInstalls(apk, shadowOf(app).getNextStartedActivity());
        // A url with no file on disk has nothing to reuse, so the download fails: the notification
        // title turns to the failure text and no install starts.
        download("http://dl.appsite.example/ad/other_9003.apk");
        waitFor("the failure", () -> notified().startsWith("文件下载失败！"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void twoDownloadsAtOnceInstallEachItsOwnFileAndStopTheServiceAfterBoth() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built without an intent; the two onStartCommand calls below use start ids 1 and 2, so
        // both downloads run on this one instance.
        DownloadServices service = Robolectric.buildService(DownloadServices.class).create().get();
        service.onStartCommand(ad("http://dl.appsite.example/ad/racer_9002.apk"), 0, 1);
        service.onStartCommand(ad("http://dl.appsite.example/ad/drift_9003.apk"), 0, 2);
        Set<String> installed = new HashSet<>();
        // At most 3000 rounds of about 10 ms each; the loop leaves early once both installs have
        // been seen.
        for (int i = 0; i < 3000 && installed.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // one message at a time, so each completion is seen alone
            Intent install = shadowOf(app).getNextStartedActivity();
            if (install != null) {
                installed.add(install.getDataString());
                // The service must stop itself after the second install and not after the first.
                assertEquals(installed.size() == 2, shadowOf(service).isStoppedBySelf());
            }
            Thread.sleep(10);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "qqcarbox/advertise");
        // Each download must install its own file.
        assertEquals(new HashSet<>(Arrays.asList("file://" + new File(dir, "racer_9002.apk"),
                "file://" + new File(dir, "drift_9003.apk"))), installed);
    }

    /**
     * Waits until MainApplication.queue's mCurrentRequests set is empty, so the requests made at
     * start-up, including the update check, have finished.
     */
    private static MainPage startMainPage() {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        Set<?> pending = ReflectionHelpers.getField(MainApplication.queue, "mCurrentRequests");
        waitFor("the start requests", pending::isEmpty);
        return page;
    }

    /**
     * The toast must not have come from the check at start-up; it has to appear only after the
     * menu's update row is pressed.
     */
    private static void checkFromMenu(MainPage page, String toast) {
        assertFalse(ShadowToast.showedToast(toast));
        View window = ReflectionHelpers.getField(page, "window");
        window.findViewById(R.id.pop_update).performClick();
        waitFor(toast, () -> ShadowToast.showedToast(toast));
    }

    @Test
    public void updateCheckOffersANewerVersionAndToastsOnlyWhenAsked() throws Exception {
        startMainPage();
        // With a newer version served, MainPage shows this dialog at start without being asked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // step() runs before the started service is read, so the click's work has taken effect.
        step();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadServices.class.getName(), start.getComponent().getClassName());
        GGData data = (GGData) start.getSerializableExtra("addata");
        // The update is fetched through the same download service; its name is the app name
        // followed directly by the version, e.g. "…1.1".
        assertEquals(app.getString(R.string.app_name) + "1.1 http://update.appsite.example/qqcarbox_1.1.apk",
                data.getName() + " " + data.getUrl());

        JSONObject content = data();
        // Lowering the served versionCode to 1 makes the next check report that the app is up to
        // date.
        content.getJSONObject("version").put("versionCode", 1);
        serve(content);
        checkFromMenu(startMainPage(), "已经是最新版本了");
        server.stop();
        // With the server stopped, a check the user asked for ends in the failure toast.
        checkFromMenu(startMainPage(), "检查更新失败");
    }
}
