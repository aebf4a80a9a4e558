/*
 * Plays audio tracks from a play list through one shared MediaPlayer held by a lazily created
 * singleton. play() asks for audio focus, then either resumes a paused track or has the play list
 * prepare and takes the current song's URL. The URL is queued on a single-thread executor that
 * resets the player, sets the source and prepares it. onPrepared then starts playback, records the
 * song and tells callbacks and EventBus subscribers. onCompletion picks what comes next from the
 * play mode, and the focus listener pauses and resumes around other apps' audio. The isPaused flag
 * decides between resuming and loading anew.
 */
package com.soltatra.hurecord.musicplay;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.soltatra.hurecord.MainApplication;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class Player implements IPlayback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "Player";

    /**
     * The single MediaPlayer behind every call; it is null only after releasePlayer().
     */
    private MediaPlayer mPlayer;

    private PlayList mPlayList;

    /**
     * Notify methods loop over this list directly, so a callback must not register or unregister
     * from inside a notification.
     */
    private List<Callback> mCallbacks = new ArrayList<>(2);

    /**
     * One thread runs the reset/setDataSource/prepare jobs one after another, so two quick play
     * requests never touch mPlayer at the same time, and the blocking prepare stays off the
     * caller's thread.
     */
    private ExecutorService playExecutor = Executors.newSingleThreadExecutor();
    private AudioManager mAudioMgr;


    /**
     * volatile makes the double-checked locking in getInstance() hand other threads a fully built
     * Player.
     */
    private static volatile Player sInstance;

    private Player() {
        // Player内部做MediaPlayer初始化
        mPlayer = new MediaPlayer();

        // 监听播放器的各种事件
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);

        // 默认创建一个空的播放列表
        mPlayList = new PlayList();
    }

    public static Player getInstance() {
        // DCL 解决多线程并发问题
        if (sInstance == null) {
            synchronized (Player.class) {
                if (sInstance == null) {
                    sInstance = new Player();
                }
            }
        }

        return sInstance;
    }

    @Override
    public void setPlayList(PlayList playList, boolean append) {
        // A null list becomes an empty one, so later calls on mPlayList still have a list to work
        // on.
        if (playList == null) {
            mPlayList = new PlayList();
        } else if (append) {
            // 增量添加
            playList.addSong(mPlayList.getSongs());
            mPlayList = playList;
        } else {
            // 直接全量替换
            mPlayList = playList;
        }
    }

    /**
     * Set only by a successful pause(). Every play variant and onCompletion clear it first, so a
     * newly chosen song is loaded from its URL instead of resumed.
     */
    private boolean isPaused;

    @Override
    public boolean play() {
        CommonUtil.trackLogDebug("PLAY");

        // Focus is requested even for a resume; on refusal a toast is shown and nothing plays.
        if (!requestAudioFocus()) {
            CommonUtil.showToast(R.string.str_audio_focus_fail);
            return false;
        }

        // Resume path: start() continues from the paused position. isPaused stays true here, so
        // later bare play() calls keep resuming until something clears it.
        if (mPlayer != null && isPaused) {
            mPlayer.start();

            notifyPlayStatusChanged(true);

            return true;
        }

        // 当播放列表为空时，直接返回false
        if (mPlayList.getSongs() == null || mPlayList.getSongs().size() <= 0) {
            return false;
        }

        if (!mPlayList.prepare()) {
            return false;
        }

        // Posted before the URL check, so subscribers receive it even when the current song has no
        // URL.
        EventBus.getDefault().post(new BaseEvents.WaitResetEvent());
        String playUrl = mPlayList.getCurrentSong().getSourceUrl();
        if (TextUtils.isEmpty(playUrl)) {
            Log.e(TAG, "play: play url is empty");
            notifyPlayStatusChanged(false);
            return false;
        }

        // True only means the load was queued; playback actually starts later in onPrepared.
        playNextMusic(playUrl);

        return true;
    }

    private void playNextMusic(final String url) {
        if (TextUtils.isEmpty(url)) return;

        playExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CommonUtil.trackLogDebug("reset");
                // reset() returns a used player to its idle state, which setDataSource() requires.
                mPlayer.reset();
                try {
                    CommonUtil.trackLogDebug("playing source url = " + url);
                    mPlayer.setDataSource(url);
                    CommonUtil.trackLogDebug("prepare");
                    mPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Runs on the executor thread, so callbacks can receive this off the thread
                    // that called play().
                    notifyPlayStatusChanged(false);
                }

            }
        });

    }

    @Override
    public boolean play(PlayList playList) {
        if (playList == null) {
            return false;
        }
        isPaused = false;
        setPlayList(playList, false);
        return play();
    }

    @Override
    public boolean play(PlayList playList, boolean append) {
        if (playList == null) {
            return false;
        }
        isPaused = false;
        // The index is set before the lists are merged, so with append the first incoming song
        // plays.
        playList.setPlayingIndex(0);
        setPlayList(playList, append);
        return play();
    }


    @Override
    public boolean play(NewsItemData song) {
        if (song == null) {
            return false;
        }
        isPaused = false;
        // The current list object keeps its play mode and index; only its songs are replaced by
        // this one song.
        mPlayList.getSongs().clear();
        mPlayList.getSongs().add(song);
        return play();
    }

    @Override
    public boolean playLast() {
        isPaused = false;
        if (mPlayList.hasLast()) {
            // last() moves the playing index before play(), so play() loads the song it returns.
            NewsItemData song = mPlayList.last();
            play();
            notifyPlayLast(song);
            return true;
        }
        return false;
    }

    @Override
    public boolean playNext() {
        isPaused = false;
        if (mPlayList.hasNext(false)) {
            NewsItemData song = mPlayList.next();
            play();
            notifyPlayNext(song);
            return true;
        }
        return false;
    }

    @Override
    public boolean playPre() {
        // Steps back without hasLast(); at index 0 it refuses. play()'s result is ignored, so true
        // means only that the index moved.
        int pos = mPlayList.getPlayingIndex();
        if (pos == 0) {
            return false;
        }
        isPaused = false;
        mPlayList.setPlayingIndex(pos - 1);
        play();
        return true;
    }

    @Override
    public boolean pause() {
        CommonUtil.trackLogDebug("PAUSE");
        // Only a playing track pauses; a second pause() returns false and leaves isPaused
        // untouched.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            isPaused = true;
            notifyPlayStatusChanged(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        // 对于整个对象还未初始化完成时，需要进行判空
        if (mPlayer == null) {
            return false;
        }
        return mPlayer.isPlaying();
    }

    @Override
    public int getProgress() {
        // A zero duration would divide by zero. Example: position 45500 ms of 120000 ms gives
        // 4550000 / 120000 = 37, truncated from 37.9.
        if (mPlayer == null || mPlayer.getDuration() == 0) {
            return 0;
        }
        try {
            return mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        // mPlayer == null 时直接返回0
        if (mPlayer == null) {
            return 0;
        }
        try {
            return mPlayer.getDuration();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public @Nullable
    NewsItemData getPlayingSong() {
        return mPlayList.getCurrentSong();
    }

    @Override
    public boolean seekTo(int msec) {
        if (mPlayList.getSongs().isEmpty()) {
            return false;
        }

        NewsItemData song = mPlayList.getCurrentSong();

        if (song == null) {
            return false;
        }

        mPlayer.seekTo(msec); // 直接调用底层接口！跟PlayList没有关系

        return true;
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        mPlayList.setPlayMode(playMode);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 根据播放模式进行播放
        NewsItemData song = null;
        // A finished track is not a paused one: play() below must prepare the song that follows.
        isPaused = false;

        // LIST mode on the last index ends the session: subscribers get PlayCompleteSong, focus is
        // dropped, and callbacks receive onComplete(null). SINGLE replays the current song, fully
        // reloaded because isPaused is false. Other modes advance only while hasNext(true) allows.
        if (mPlayList.getPlayMode() == PlayMode.LIST && mPlayList.getPlayingIndex() == mPlayList.getNumOfSongs() - 1) {
            //播放结束或者是说遍列表结束了
            EventBus.getDefault().post(new BaseEvents.PlayCompleteSong());
            abandonAudioFocus();
        } else if (mPlayList.getPlayMode() == PlayMode.SINGLE) {
            song = mPlayList.getCurrentSong();
            play();
        } else if (mPlayList.hasNext(true)) {
            song = mPlayList.next();
            play();
        }

        notifyComplete(song);
    }

    @Override
    public void releasePlayer() {
        // Clearing sInstance at the end makes the next getInstance() build a fresh Player with a
        // new MediaPlayer. A prepare still queued is dropped with the executor, and the focus
        // listener goes with the focus, so neither reaches the released player.
        playExecutor.shutdownNow();
        abandonAudioFocus();
        // From here on the instance is unusable, since most methods dereference mPlayList or
        // mPlayer; callers must go through getInstance() again.
        mPlayList = null;
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;

        sInstance = null;
    }

    @Override
    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void removeCallbacks() {
        mCallbacks.clear();
    }

    private void notifyPlayStatusChanged(boolean isPlaying) {
        for (Callback callback : mCallbacks) {
            callback.onPlayStatusChanged(isPlaying);
        }
    }

    private void notifyPlayLast(NewsItemData song) {
        for (Callback callback : mCallbacks) {
            callback.onSwitchLast(song);
        }
    }

    private void notifyPlayNext(NewsItemData song) {
        for (Callback callback : mCallbacks) {
            callback.onSwitchNext(song);
        }
    }

    private void notifyComplete(NewsItemData song) {
        for (Callback callback : mCallbacks) {
            callback.onComplete(song);
        }
    }

    private boolean requestAudioFocus() {
        if (mAudioMgr == null) {
            // Fetched lazily and cleared by abandonAudioFocus(), so the first play after focus is
            // dropped looks it up again.
            mAudioMgr = (AudioManager) MainApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioMgr != null) {
            // The same listener object is passed here and to abandonAudioFocus(), which is how
            // that call finds this request.
            int result = mAudioMgr.requestAudioFocus(mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        return false;
    }

    private void abandonAudioFocus() {
        if (mAudioMgr != null) {
            mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
            mAudioMgr = null;
        }
    }

    /**
     * Both kinds of focus loss pause only if audio is actually playing, and they remember that
     * with pausedByFocusLoss. Any other focus change, such as a duck request, is ignored.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 这种就是电话或闹铃等其他应用占用音频焦点的情况
                    // 需要暂停掉
                    CommonUtil.trackLogDebug("FOCUS LOSS");
                    if (isPlaying()) {
                        pausedByFocusLoss = true;
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    //重新获得焦点，如果之前因失去焦点而暂停，则恢复播放
                    CommonUtil.trackLogDebug("FOCUS GAIN");
                    // play() here takes the resume path, since pause() set isPaused, and it
                    // requests focus again.
                    if (pausedByFocusLoss) {
                        pausedByFocusLoss = false;
                        play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    CommonUtil.trackLogDebug("FOCUS LOSS");
                    if (isPlaying()) {
                        pausedByFocusLoss = true;
                        pause();
                    }
                    break;
            }
        }
    };
    /**
     * Set only by focus loss, so a track the user paused is not resumed when focus comes back.
     */
    private boolean pausedByFocusLoss = false;

    @Override
    public void onPrepared(MediaPlayer mp) {
        CommonUtil.trackLogDebug("MEDIA prepare suc");
        mPlayer.start();
        // The current song's id goes into the shared CommonData.playedAudioIds each time a track
        // starts from a fresh load.
        CommonData.playedAudioIds.add(mPlayList.getCurrentSong().getId());
        EventBus.getDefault().post(new BaseEvents.PlayingSongEvent(mPlayList.getCurrentSong()));
        notifyPlayStatusChanged(true);
    }

    @Override
    public NewsItemData getNextSong() {
        return mPlayList.nextSong();
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        CommonUtil.trackLogDebug("MEDIA what = " + what + ":extra = " + extra);
        // Returning false makes MediaPlayer call onCompletion next, so a failed track moves on by
        // the same play-mode rules as a finished one.
        return false;
    }
}
