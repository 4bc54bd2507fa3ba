/*
 * Owns at most one MediaPlayer and a status string from PlaybackStatus. Every change goes through
 * setStatus, which shows or cancels the notification and posts the status on EventBus's default
 * bus. Clients reach the service in two ways: by binding, where LocalBinder hands back the service
 * itself for RadioManager's playOrPause, or by start commands carrying the ACTION_ strings from
 * the notification buttons. play discards any previous player and prepares the new one
 * asynchronously; onPrepared then starts it and onError releases it.
 */
package com.fenrovio.android.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays one stream with the platform's MediaPlayer and posts each PlaybackStatus on EventBus.
 * While playing or paused it stays in the foreground with the media notification.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    // The actions that MediaNotificationManager's buttons send.
    public static final String ACTION_PLAY = "com.example.radio.player.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.example.radio.player.ACTION_PAUSE";
    public static final String ACTION_STOP = "com.example.radio.player.ACTION_STOP";

    private final IBinder binder = new LocalBinder();
    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;
    private MediaPlayer player;
    private String streamUrl;
    private String status = PlaybackStatus.IDLE;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "RadioService");
        mediaSession.setActive(true);
        notificationManager = new MediaNotificationManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action changes nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_PLAY.equals(action)) {
            resume();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mediaSession.release();
        super.onDestroy();
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * A new stream replaces the current one; the current stream pauses while playing and resumes
     * while paused.
     */
    public void playOrPause(String url) {
        if (url.equals(streamUrl) && PlaybackStatus.PLAYING.equals(status)) {
            pause();
        } else if (url.equals(streamUrl) && PlaybackStatus.PAUSED.equals(status)) {
            resume();
        } else {
            play(url);
        }
    }

    private void play(String url) {
        releasePlayer();
        streamUrl = url;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            // LOADING is posted only after setDataSource succeeds; prepareAsync returns at once
            // and later calls onPrepared or onError.
            setStatus(PlaybackStatus.LOADING);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad data source drops the new player and reports ERROR, which also cancels the
            // notification.
            releasePlayer();
            setStatus(PlaybackStatus.ERROR);
        }
    }

    private void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            setStatus(PlaybackStatus.PAUSED);
        }
    }

    private void resume() {
        // Goes by the saved status rather than isPlaying, so it acts only after a pause and never
        // on a player that is still preparing.
        if (player != null && PlaybackStatus.PAUSED.equals(status)) {
            player.start();
            setStatus(PlaybackStatus.PLAYING);
        }
    }

    private void stop() {
        // With no player, as after an error or before any play, STOP posts nothing.
        if (player != null) {
            releasePlayer();
            setStatus(PlaybackStatus.STOPPED);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setStatus(PlaybackStatus.PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        setStatus(PlaybackStatus.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    private void setStatus(String newStatus) {
        status = newStatus;
        // LOADING leaves the notification as it was.
        if (PlaybackStatus.PLAYING.equals(newStatus) || PlaybackStatus.PAUSED.equals(newStatus)) {
            notificationManager.startNotify(newStatus, streamUrl);
        } else if (PlaybackStatus.STOPPED.equals(newStatus) || PlaybackStatus.ERROR.equals(newStatus)) {
            notificationManager.cancelNotify();
        }
        EventBus.getDefault().post(newStatus);
    }
}
