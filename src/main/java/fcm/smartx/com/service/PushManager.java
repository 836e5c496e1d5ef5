/*
 * Posts app notifications on one fixed high-importance channel, optionally with a downloaded
 * picture. createChannel sets up the channel and its group once, and deleteChannel removes the
 * channel again. showNotification is the entry point: text-only messages go straight to
 * __sendNotification, while an image URL is routed through a background task that downloads the
 * bitmap and then calls the same method when it finishes. Every notification path ends in
 * __sendNotification, which builds the notification, attaches the caller's intent as the tap
 * action and posts it under a time-derived id. isAppIsInBackground is a separate helper that
 * checks whether this package belongs to a foreground process.
 */
package fcm.smartx.com.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import fcm.smartx.com.R;
import fcm.smartx.com.util.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PushManager {

    /**
     * Id and display name of the group that the push channel is placed in.
     */
    private static final String GROUP_TED_PARK = "System";
    /**
     * Channel id used both when creating the channel and when building notifications on Android O
     * and later, so the two must stay identical.
     */
    private final static String CHANNEL = "push";

    // 채널 생성하기
    public static void createChannel(Context ctx) {
        // 식별자가 없으면 생성하기
        NotificationChannel channel = getManager(ctx).getNotificationChannel(CHANNEL);
        // The channel is only built when the system has none with this id, so repeated calls leave
        // an existing channel and its settings as they are.
        if(channel == null) {
            // 그룹을 먼저 만들고
            NotificationChannelGroup group = new NotificationChannelGroup(GROUP_TED_PARK, GROUP_TED_PARK);
            getManager(ctx).createNotificationChannelGroup(group);

            channel = new NotificationChannel(CHANNEL, "알림", NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup(GROUP_TED_PARK);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager(ctx).createNotificationChannel(channel);
        }
    }

    // 기본객체 구하기
    private static NotificationManager getManager(Context ctx) {
        return (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // 특정 채널 모두 삭제하기
    public static void deleteChannel(Context ctx) {
        // Removes only the push channel; a later createChannel call finds it missing and builds it
        // again.
        getManager(ctx).deleteNotificationChannel(CHANNEL);
    }

    /**
     * 어플리케이션이 실행된 상태인지(백그라운드 상태인지) 체크
     */
    public static boolean isAppIsInBackground(Context context) {
        // Starts as true and flips only when a foreground-importance process lists this package,
        // so finding no match counts as being in the background.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    private static void __sendNotification(Context context, String title, String messageBody, Bitmap bmp, Intent intent) {
        Log.d("smartx", "4.sendNotification:" + title);

        // notfication 의 체계
        Notification.Builder builder = null;
        // Android O and later need a channel id on the builder; older versions use the
        // channel-less constructor and take their urgency from the priority set below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // 채널아이디
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setOnlyAlertOnce(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                ;

        // With a bitmap, the expanded view shows the picture with the title and uses the message
        // as its summary; without one only the plain content text is shown.
        if(bmp != null) {
            Log.d("smartx", "5.bmp check:" + title);
            builder.setStyle(new Notification.BigPictureStyle()
                    .bigPicture(bmp)
                    .setBigContentTitle(title)
                    .setSummaryText(messageBody));
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a later equal intent replaces the extras
        // of the existing PendingIntent; FLAG_IMMUTABLE stops other apps from changing it, and
        // Android 12 and later require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        //알림 만들기
        Notification notification = builder.build();
        //알림 띄우기
        getManager(context).notify((int)System.currentTimeMillis(), notification );
    }

    /**
     * 조건에 따라 이미지를 다운로드하거나 일반 Noti 처리
     */
    public static void showNotification(Context context, String title, String msg, String imageUrl, Intent intent) {
        Log.d("smartx", "3.sendNotification:" + title);
        // A null or empty URL goes straight to a text-only notification; anything else is fetched
        // off the main thread first.
        if(imageUrl != null && imageUrl.length() > 0) {
            Log.d("smartx", "3_1.image sendNotification:" + imageUrl);
            // 이미지를 다운받아서 BitMap 처리를 해야 한다.
            new generatePictureStyleNotification(context, title, msg, imageUrl, intent).execute();
        }
        else //텍스트 메세지만으로 처리
            __sendNotification(context, title, msg, null, intent);
    }

    /**
     * Downloads the image in doInBackground, then posts the notification from onPostExecute on the
     * main thread, including the picture only if decoding succeeded.
     */
    private static class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title, message, imageUrl;
        private Intent target;

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl, Intent intent) {
            super();
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.target = intent;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in;
            Log.d("smartx:", "imageUrl:" + imageUrl);
            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                // decodeStream yields null when the bytes are not a decodable image, which
                // onPostExecute handles the same way as a failed download.
                return BitmapFactory.decodeStream(in);

            } catch (MalformedURLException e) {
                Trace.e(e);
            } catch (IOException e) {
                Trace.e(e);
            }

            // Reached after a malformed URL or an I/O failure; the null result still leads to a
            // text-only notification.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Both branches post the notification, so a missing image never drops the message
            // itself.
            if (result != null) {
                Log.d("smartx:", "onPostExecute: Bitmap loaded");
                __sendNotification(mContext, this.title, this.message, result, target);
            } else {
                Log.d("smartx:", "onPostExecute: Bitmap is null");
                __sendNotification(mContext, this.title, this.message, null, target);
            }
        }
    }
}
