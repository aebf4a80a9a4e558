package com.soltatra.hurecord.musicplay;

import android.support.annotation.Nullable;

import com.soltatra.hurecord.pojo.NewsItemData;

/**
 * Playback contract shared by Player and PlaybackService, so screens drive either through one
 * type (CommonData.curPlayer).
 */
public interface IPlayback {

    void setPlayList(PlayList playList, boolean append);

    /**
     * Resumes a paused track, or prepares and starts the list's current song.
     */
    boolean play();

    boolean play(PlayList playList);

    /**
     * Plays the given list from its first song. append keeps the current songs after it.
     */
    boolean play(PlayList playList, boolean append);

    boolean play(NewsItemData song);

    boolean playLast();

    boolean playNext();

    boolean playPre();

    boolean pause();

    boolean isPlaying();

    /**
     * Percentage of the current track played, 0 to 100.
     */
    int getProgress();

    /**
     * Duration of the current track in ms.
     */
    int getDuration();

    @Nullable
    NewsItemData getPlayingSong();

    /**
     * The song after the current one, or null when there is none. The list does not move.
     */
    @Nullable
    NewsItemData getNextSong();

    boolean seekTo(int msec);

    void setPlayMode(PlayMode playMode);

    void releasePlayer();

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    void removeCallbacks();

    interface Callback {

        void onPlayStatusChanged(boolean isPlaying);

        void onSwitchLast(@Nullable NewsItemData last);

        void onSwitchNext(@Nullable NewsItemData next);

        /**
         * next is the song started after the finished one, or null when nothing follows.
         */
        void onComplete(@Nullable NewsItemData next);
    }
}
