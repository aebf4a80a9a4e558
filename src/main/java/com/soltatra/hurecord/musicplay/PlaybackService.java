/*
 * Screens bind to the service, get it through LocalBinder, and then drive the shared Player
 * through the IPlayback methods, each of which passes straight through. onCreate registers the
 * service as a Player callback and onDestroy removes it, so the notification follows playback only
 * while the service exists. updateNotification reads the Player's current song and state each time
 * it runs and rebuilds the whole notification.
 */
package com.soltatra.hurecord.musicplay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.activity.AudioPlayActivity;
import com.soltatra.hurecord.pojo.NewsItemData;

/**
 * Bound service that hands the process-wide Player to the screens and shows the playing post in a
 * notification. Every IPlayback call goes straight to Player.
 */
public class PlaybackService extends Service implements IPlayback, IPlayback.Callback {

    /**
     * Every notify and cancel uses this one id, so each update replaces the earlier notification
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * From Android O on, a notification can show only on a channel, and updateNotification creates
     * this channel the first time it is needed.
     */
    private static final String CHANNEL_ID = "playback";

    private final IBinder mBinder = new LocalBinder();

    private Player mPlayer;

    /**
     * Works only for binds from inside this process: a caller casts the IBinder from onBind to
     * this class to get the running service.
     */
    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same instance the rest of the process reaches, so calls made here and calls made
        // elsewhere change one list and track.
        mPlayer = Player.getInstance();
        // Pause and resume reach the notification through this callback.
        mPlayer.registerCallback(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned for every bind, so all clients get this one service.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Player outlives the service (it is process-wide), so a screen that binds again finds the
        // same list and track. Only this service's own hooks are taken down.
        mPlayer.unregisterCallback(this);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Without this, the notification would stay up after the service ends.
            manager.cancel(NOTIFICATION_ID);
        }
        super.onDestroy();
    }

    /**
     * Shows the playing post's title and author, with a play or pause sign for its state. With no
     * post the notification is removed. Tapping it opens the play screen.
     */
    public void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Asked of the Player each time, so the notification always shows whatever is current when
        // it is rebuilt.
        NewsItemData song = getPlayingSong();
        if (song == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            // IMPORTANCE_LOW together with PRIORITY_LOW below keeps status changes from making a
            // sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.str_play_channel), NotificationManager.IMPORTANCE_LOW));
        }

        boolean playing = isPlaying();
        Intent intent = new Intent(this, AudioPlayActivity.class);
        // NEW_TASK is required because the start does not come from an Activity. SINGLE_TOP reuses
        // a play screen that is already on top instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, each update reuses one PendingIntent and
        // replaces its intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, hence the version check.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, flags);

        // An empty nickname falls back to getFrom().
        String author = TextUtils.isEmpty(song.getNickName()) ? song.getFrom() : song.getNickName();
        // setOngoing(playing) means the user can swipe the notification away only while paused,
        // and setOnlyAlertOnce keeps repeated rebuilds from alerting again.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(song.getTitle())
                .setContentText(author)
                .setSubText(getString(playing ? R.string.str_play_playing : R.string.str_play_paused))
                .setContentIntent(contentIntent)
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void setPlayList(PlayList playList, boolean append) {
        mPlayer.setPlayList(playList, append);
    }

    @Override
    public boolean play() {
        return mPlayer.play();
    }

    @Override
    public boolean play(PlayList playList) {
        return mPlayer.play(playList);
    }

    @Override
    public boolean play(PlayList playList, boolean append) {
        return mPlayer.play(playList, append);
    }

    @Override
    public boolean play(NewsItemData song) {
        return mPlayer.play(song);
    }

    @Override
    public boolean playLast() {
        return mPlayer.playLast();
    }

    @Override
    public boolean playNext() {
        return mPlayer.playNext();
    }

    @Override
    public boolean playPre() {
        return mPlayer.playPre();
    }

    @Override
    public boolean pause() {
        return mPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public int getProgress() {
        return mPlayer.getProgress();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Nullable
    @Override
    public NewsItemData getPlayingSong() {
        return mPlayer.getPlayingSong();
    }

    @Nullable
    @Override
    public NewsItemData getNextSong() {
        return mPlayer.getNextSong();
    }

    @Override
    public boolean seekTo(int msec) {
        return mPlayer.seekTo(msec);
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        mPlayer.setPlayMode(playMode);
    }

    @Override
    public void releasePlayer() {
        mPlayer.releasePlayer();
    }

    @Override
    public void registerCallback(Callback callback) {
        mPlayer.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(Callback callback) {
        mPlayer.unregisterCallback(callback);
    }

    @Override
    public void removeCallbacks() {
        mPlayer.removeCallbacks();
    }

    @Override
    public void onPlayStatusChanged(boolean isPlaying) {
        // Called on every play or pause change, and this is where the notification is rebuilt.
        updateNotification();
    }

    @Override
    public void onSwitchLast(@Nullable NewsItemData last) {

    }

    @Override
    public void onSwitchNext(@Nullable NewsItemData next) {

    }

    @Override
    public void onComplete(@Nullable NewsItemData next) {

    }
}
