/*
 * Robolectric tests for the app's start, notification posting with and without a downloaded
 * picture, the foreground check, channel removal, the confirmation popup and the preferences
 * store. Each test gets the Robolectric application, so FckD.onCreate has already run and the push
 * channel exists before any test body. Notifications go through PushManager and are read back from
 * the shadow NotificationManager. Picture downloads come from a local HTTP server, or fail on a
 * bad URL or a closed port.
 */
package fcm.smartx.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import fcm.smartx.com.service.PushManager;
import fcm.smartx.com.util.MessagePopup;
import fcm.smartx.com.util.SimpleStore;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The intent has an action and a package but no extras, so the filterEquals checks below
     * ignore extras.
     */
    private final Intent target = new Intent(Intent.ACTION_VIEW).setPackage("fcm.smartx.com");

    // posts through the app and waits for the picture task, as the main looper would run it
    private List<Notification> show(String imageUrl) throws Exception {
        PushManager.showNotification(app, "title", "text", imageUrl, target);
        // Polls at most 200 times, 25 ms apart, which is about five seconds. Each round idles the
        // main looper so posted work runs, and the loop stops as soon as any notification exists.
        for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * A plain notification is exactly one post on channel push, with the given title and text and
     * no picture extra.
     */
    private static void assertPlain(List<Notification> posted) {
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("push", n.getChannelId());
        assertEquals("title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text", n.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(n.extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void startKeepsContextAndCreatesChannelOnce() {
        // Robolectric builds the application class from the manifest, so this confirms FckD is the
        // declared application and that its onCreate has run.
        assertTrue(app instanceof FckD);
        assertSame(app, FckD.getAppContext());
        NotificationChannel channel = nm.getNotificationChannel("push");
        assertEquals("System", channel.getGroup());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // A second createChannel for the same id must not add a channel, so the count stays at
        // one.
        PushManager.createChannel(app);
        assertEquals(1, nm.getNotificationChannels().size());
    }

    @Test
    public void textNotification() throws Exception {
        List<Notification> posted = show(null);
        assertPlain(posted);
        Notification n = posted.get(0);
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
        // filterEquals ignores extras, so this only checks that the pending intent wraps an intent
        // to the same target.
        assertTrue(target.filterEquals(shadowOf(n.contentIntent).getSavedIntent()));
        nm.cancelAll();
        // An empty image URL is expected to behave like null and post without a picture.
        assertPlain(show(""));
        // a newer intent to the same screen brings its own extras
        nm.cancelAll();
        PushManager.showNotification(app, "title", "text", null, new Intent(target).putExtra("id", 2));
        // The post is read right away with no polling, so a notification without a picture is
        // expected to be posted synchronously.
        n = shadowOf(nm).getAllNotifications().get(0);
        // The pending intent is expected to carry id 2 from the newer intent, not the extras of an
        // earlier one.
        assertEquals(2, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void pictureNotification() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        // Port 0 lets the system pick a free port, which is read back from getAddress once the
        // server is bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            List<Notification> posted = show("http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");
            assertEquals(1, posted.size());
            assertEquals("title", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertNotNull(posted.get(0).extras.get(Notification.EXTRA_PICTURE));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadLogsAndPostsPlain() throws Exception {
        assertPlain(show("not a url"));
        nm.cancelAll();
        int port;
        // Binding port 0 and closing the socket at once leaves a port with no listener, so a
        // connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertPlain(show("http://127.0.0.1:" + port + "/icon.png"));
        // Keeps the error-level entries under the tag Trace uses. The first must come from the bad
        // URL and the second from the refused connection, so their order matters.
        List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("smartx").stream()
                .filter(l -> l.type == Log.ERROR).collect(Collectors.toList());
        assertTrue(errors.get(0).throwable instanceof MalformedURLException);
        assertTrue(errors.get(1).throwable instanceof ConnectException);
    }

    @Test
    public void inBackgroundUnlessAppProcessInForeground() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The app's package is second in the list, so the check has to look beyond the first
        // entry.
        info.pkgList = new String[] {"other.app", app.getPackageName()};
        shadowOf(am).setProcesses(Arrays.asList(info));
        assertFalse(PushManager.isAppIsInBackground(app));
        // The same process and package with cached importance counts as background.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertTrue(PushManager.isAppIsInBackground(app));
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // A foreground process without the app's package also counts as background.
        info.pkgList = new String[] {"other.app"};
        assertTrue(PushManager.isAppIsInBackground(app));
    }

    @Test
    public void deleteChannel() {
        assertNotNull(nm.getNotificationChannel("push"));
        PushManager.deleteChannel(app);
        assertNull(nm.getNotificationChannel("push"));
    }

    @Test
    public void popupShowsTextAndCallsPressedListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] pressed = {null};
        MessagePopup.show(activity, "sure?", "yes", (d, w) -> pressed[0] = "yes", "no", (d, w) -> pressed[0] = "no");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("sure?", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any click handling posted to it before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no", pressed[0]);
        MessagePopup.show(activity, "sure?", "yes", (d, w) -> pressed[0] = "yes", "no", (d, w) -> pressed[0] = "no");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", pressed[0]);
    }

    @Test
    public void storeKeepsValuesInGlobalStore() {
        SimpleStore.save("key", "value");
        assertEquals("value", SimpleStore.get("key"));
        // Mode 0 is MODE_PRIVATE, and the value must be readable straight from the global_store
        // preferences file.
        assertEquals("value", app.getSharedPreferences("global_store", 0).getString("key", null));
        // A key that was never saved is expected to read back as an empty string, not null.
        assertEquals("", SimpleStore.get("never saved"));
    }
}
