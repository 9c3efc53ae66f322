/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * uses the user-type value in the message data to pick the activity a tap opens. When the data is
 * empty, it instead builds a title and message map from the notification part. It then starts
 * generatePictureStyleNotification, which downloads the image named by the url entry on a
 * background thread. onPostExecute posts the notification on the main thread, with a picture style
 * if an image arrived and a text style if not, then vibrates. Data keys are looked up through
 * string resources, so those resource values decide which payload keys are read.
 */
package com.pellavio.app.naturalagrofarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pellavio.app.naturalagrofarm.admin.AdminDashboard;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FcmMessage extends FirebaseMessagingService {
    private static final String TAG = "FcmMessage";
    private int AppLogo;

    public FcmMessage() {
        this.AppLogo = R.mipmap.ic_launcher;
    }

    /**
     * Chooses the fromHtml overload by SDK level: the form with the legacy-mode flag on N and
     * later, the single-argument form before N.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        // A message with no data payload is rebuilt from its notification title and body, with
        // empty url and Mobile entries, and a tap on it opens LoginActivity.
        if (data.size() == 0) {
            Map<String,String> newdata=new HashMap<>();
            newdata.put("title", remoteMessage.getNotification().getTitle());
            newdata.put("message", remoteMessage.getNotification().getBody());
            newdata.put("url","");
            newdata.put("","");
            newdata.put("Mobile","");
            generate_notification(newdata, new Intent(this, LoginActivity.class));
        } else {
            try {
                // User type 1 opens AdminDashboard, 2 opens ManagerDashboard, 3 opens
                // MainActivity, and any other value opens LoginActivity. If the user-type entry is
                // missing, equals is called on null and throws; the catch prints the error and no
                // notification is posted.
                if (data.get(getString(R.string.usertype)).equals("1")) {
                    generate_notification(data, new Intent(this, AdminDashboard.class));
                } else if (data.get(getString(R.string.usertype)).equals("2")) {
                    generate_notification(data, new Intent(this, ManagerDashboard.class));
                } else if (data.get(getString(R.string.usertype)).equals("3")) {
                    generate_notification(data, new Intent(this, MainActivity.class));
                } else {
                    generate_notification(data, new Intent(this, LoginActivity.class));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void generate_notification(Map<String, String> data, Intent intent) {
        // Each call starts a fresh AsyncTask, because one task instance can execute only once.
        new generatePictureStyleNotification(this, data, intent).execute();
    }


    /**
     * Gets its input from the constructor, not from execute arguments; the possibly null Bitmap
     * result decides the notification style.
     */
    class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        Map<String, String> data;
        Intent intent;

        public generatePictureStyleNotification(Context context, Map<String, String> data, Intent intent) {
            super();
            this.mContext = context;
            this.data = data;
            this.intent = intent;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in;
            Bitmap myBitmap = null;
            try {
                // Downloads only when the url entry is non-empty; an empty entry, or any download
                // or decode failure, makes the method return null.
                if (!data.get(getString(R.string.url)).equals("")) {
                    URL url = new URL(data.get(getString(R.string.url)));

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        connection.setDoInput(true);
                        connection.connect();
                        in = connection.getInputStream();
                        try {
                            myBitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            // The inner finally closes the stream and the outer one disconnects,
                            // so both run even if decoding throws.
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myBitmap;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // nextInt(8999) gives 0 to 8998, so ids fall between 1000 and 9998. The same value is
            // the PendingIntent request code, so each notification gets its own intent.
            int notificationId = new Random().nextInt(9999 - 1000) + 1000;
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // FLAG_ONE_SHOT makes the PendingIntent usable once, so a tap opens the chosen
            // activity a single time.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
            Notification notification;

            NotificationManager manager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
            Notification.Style style;
            // With no image, BigTextStyle shows the full message text; with an image,
            // BigPictureStyle shows the picture with the message as its summary.
            if (result == null) {
                style = new Notification.BigTextStyle().bigText(fromHtml(data.get(getString(R.string.message)))).setSummaryText(fromHtml(data.get(getString(R.string.message))));
            } else {
                style = new Notification.BigPictureStyle().bigPicture(result).setSummaryText(fromHtml(data.get(getString(R.string.message))));
            }


            // From Android O a notification needs a channel id. The channel is registered before
            // notify, and registering an existing id again is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("selfi_01", "Selfi", NotificationManager.IMPORTANCE_HIGH);
                notification = new Notification.Builder(mContext, "selfi_01")
                        .setContentIntent(pendingIntent)
                        .setContentTitle(data.get(getString(R.string.title)))

                        .setContentText(fromHtml(data.get(getString(R.string.message))))
                        .setSmallIcon(AppLogo)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), AppLogo))
                        .setSound(uri)
                        .setStyle(style)
                        .build();

                // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                manager.createNotificationChannel(channel);
                manager.notify(notificationId, notification);
            } else {
                notification = new Notification.Builder(mContext)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(data.get(getString(R.string.title)))
                        .setContentText(fromHtml(data.get(getString(R.string.message))))
                        .setSmallIcon(AppLogo)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), AppLogo))
                        .setSound(uri)
                        .setStyle(style)
                        .build();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                manager.notify(notificationId, notification);
            }


            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 milliseconds after posting, in both branches.
            v.vibrate(500);
        }

    }
}
