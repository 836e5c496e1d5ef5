/*
 * Runs the app's pieces once under Robolectric, with inputs from system properties, and prints
 * what each one produces. It posts a notification and waits for it, then shows a popup and presses
 * yes. It then stores the message and checks whether the app counts as background. Last, it
 * deletes the push channel and reports whether it is gone.
 */
package fcm.smartx.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import fcm.smartx.com.service.PushManager;
import fcm.smartx.com.util.MessagePopup;
import fcm.smartx.com.util.SimpleStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric, its host here (see README):
 * mvn -q test -Dtest=StartApp -Dtitle=... -Dmessage=... [-Dimage=URL]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Either value is null when its property is not passed, and a missing image property is
        // passed on as null.
        String title = System.getProperty("title"), message = System.getProperty("message");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("app: " + app.getClass().getName());

        // The tap target is an explicit intent to the plain Activity class.
        PushManager.showNotification(app, title, message, System.getProperty("image"), new Intent(app, Activity.class));
        List<Notification> posted;
        // posted is assigned before i is checked, so it always holds the last list read when the
        // loop ends, after about five seconds at most.
        for (int i = 0; (posted = shadowOf(nm).getAllNotifications()).isEmpty() && i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Notification n : posted)
            System.out.println("notification: channel=" + n.getChannelId()
                    + " title=" + n.extras.getString(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getString(Notification.EXTRA_TEXT)
                    + " picture=" + n.extras.containsKey(Notification.EXTRA_PICTURE));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessagePopup.show(activity, message, "yes", (d, w) -> System.out.println("listener: yes"),
                "cancel", (d, w) -> System.out.println("listener: cancel"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("popup: " + shadowOf(dialog).getMessage() + " cancelable=" + shadowOf(dialog).isCancelable());
        // Presses yes, then idles the main looper so the listener's output is printed before the
        // next step.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SimpleStore.save("message", message);
        System.out.println("store: get(message)=" + SimpleStore.get("message"));
        System.out.println("in background: " + PushManager.isAppIsInBackground(app));
        // Removes the channel created at start, and the next line prints true once it is gone.
        PushManager.deleteChannel(app);
        System.out.println("channel gone: " + (nm.getNotificationChannel("push") == null));
    }
}
