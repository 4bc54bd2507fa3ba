/*
 * Builds and posts the foreground media notification for RadioService while a stream plays. The
 * constructor caches the resources, the two fallback strings and the compat notification manager.
 * startNotify builds the pending intents for play or pause, stop and opening MainActivity, and
 * creates the channel on Android O and later. It then picks the title and text from the stored
 * station list and hands the notification to startForeground. The matched station in shoutcast and
 * streamUrl stay in fields between calls, and cancelNotify ends the foreground state.
 */
package com.fenrovio.android.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrovio.android.MainActivity;
import com.fenrovio.android.R;
import com.fenrovio.android.util.PreferencesManager;
import com.fenrovio.android.util.Shoutcast;
import com.fenrovio.android.util.Utils;

import java.util.List;

public class MediaNotificationManager {

    private RadioService service;
    private Resources resources;

    private String strAppName;
    private String strLiveBroadcast;

    private NotificationManagerCompat notificationManager;

    /**
     * The same ID names the channel created on Android O and later and the channel given to the
     * builder, so the two must stay equal.
     */
    private final String PRIMARY_CHANNEL = "PRIMARY_CHANNEL_ID";
    private final String PRIMARY_CHANNEL_NAME = "PRIMARY";
    String streamUrl;

    /**
     * Used both to cancel and to start the foreground notification, so each call to startNotify
     * replaces the notification the previous call posted.
     */
    public static final int NOTIFICATION_ID = 555;
    /**
     * Stays null until some call finds a station whose stream matches, and keeps that station
     * afterwards.
     */
    Shoutcast shoutcast;

    public MediaNotificationManager(RadioService service) {
        this.service = service;

        resources = service.getResources();
        strAppName = resources.getString(R.string.app_name);
        strLiveBroadcast = resources.getString(R.string.live_broadcast);

        notificationManager = NotificationManagerCompat.from(service);
    }

    public void startNotify(String playbackStatus, String streamUrl) {

        Bitmap icon = BitmapFactory.decodeResource(resources,
                R.mipmap.ic_launcher);
        this.streamUrl = streamUrl;
        int notificationAction = R.drawable.ic_pause_white;

        //Pause action by default, play action when the player is paused
        Intent playbackAction = new Intent(service, RadioService.class);
        playbackAction.setAction(RadioService.ACTION_PAUSE);
        PendingIntent play_pauseAction = PendingIntent.getService(service, 1, playbackAction, 0);
        // playbackStatus must not be null, since equals is called on it. Only PAUSED shows the
        // play action; PLAYING, LOADING and every other status keep the pause action.
        if (playbackStatus.equals(PlaybackStatus.PAUSED)) {
            notificationAction = R.drawable.ic_play_white;
            //create the play action
            playbackAction.setAction(RadioService.ACTION_PLAY);
            play_pauseAction = PendingIntent.getService(service, 2, playbackAction, 0);
        }
        Intent intent = new Intent(service, RadioService.class);
        intent.setAction(RadioService.ACTION_STOP);
        PendingIntent stopIntent = PendingIntent.getService(service, 3, intent, 0);


        // ACTION_MAIN with CATEGORY_LAUNCHER matches the launcher's own intent, so tapping the
        // notification opens MainActivity as a launch would.
        Intent notifyIntentMain = new Intent(service, MainActivity.class);
        notifyIntentMain.setAction(Intent.ACTION_MAIN);
        notifyIntentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(service,
                0, notifyIntentMain,
                0);

        notificationManager.cancel(NOTIFICATION_ID);

        // Notification channels exist only from API 26. Creating a channel that already exists
        // keeps its current importance, so running this on every call does not reset the user's
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(
                    PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, importance);

            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Looks up the station whose stream matches the URL, ignoring case. If several match, the
        // last one wins. If none match, shoutcast keeps the station from an earlier call; before
        // any match the app name and the live broadcast text are shown.
        if (streamUrl != null && !streamUrl.equalsIgnoreCase("")) {
            if (Utils.validateString(PreferencesManager.getInstance().getString("radiojson", ""))) {
                String strRadioJson = PreferencesManager.getInstance().getString("radiojson", "");
                // The anonymous TypeToken subclass keeps the generic type List<Shoutcast>, so Gson
                // builds Shoutcast objects instead of plain maps.
                List<Shoutcast> mRadioArray = new Gson().fromJson(strRadioJson, new TypeToken<List<Shoutcast>>() {
                }.getType());
                for (int i = 0; i < mRadioArray.size(); i++) {
                    if (streamUrl.equalsIgnoreCase(mRadioArray.get(i).stream))
                        shoutcast = mRadioArray.get(i);
                }
            }
        }

        // With no matched station, the title is app_name and the text is live_broadcast. The
        // compact view indexes follow the order of addAction: 0 is play or pause and 1 is stop.
        // service.getMediaSession() must return a session before this runs, or getSessionToken
        // fails.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                .setAutoCancel(false)
                .setContentTitle(shoutcast != null ? shoutcast.name : strAppName)
                .setContentText(shoutcast != null ? shoutcast.courtesy : strLiveBroadcast)
                .setLargeIcon(icon)
                .setContentIntent(resultPendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                .addAction(notificationAction, "pause",
                        play_pauseAction)
                .addAction(R.drawable.ic_stop_white, "stop",
                        stopIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(0, 1)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(stopIntent));

        // Posts the notification under NOTIFICATION_ID and keeps the service in the foreground.
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotify() {
        // Passing true also removes the notification posted by startForeground.
        service.stopForeground(true);
    }
}
