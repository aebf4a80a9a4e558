package com.soltatra.hurecord.musicplay;

import android.support.annotation.Nullable;

import com.soltatra.hurecord.pojo.NewsItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered songs with the index of the one playing and the play mode that decides what follows.
 * An index of -1 means nothing is chosen yet; prepare() points it at a song before playback.
 */
public class PlayList {

    private static final int NO_POSITION = -1;

    private List<NewsItemData> songs = new ArrayList<>();

    private int playingIndex = NO_POSITION;

    private PlayMode playMode = PlayMode.LIST;

    public PlayList() {
    }

    /**
     * A list holding just this song, pointed at it.
     */
    public PlayList(NewsItemData song) {
        if (song != null) {
            songs.add(song);
            playingIndex = 0;
        }
    }

    /**
     * The live list: changes made to it change this play list.
     */
    public List<NewsItemData> getSongs() {
        return songs;
    }

    /**
     * Appends the songs after the ones already here.
     */
    public void addSong(List<NewsItemData> songList) {
        if (songList == null || songList.isEmpty()) {
            return;
        }
        songs.addAll(songList);
    }

    public int getNumOfSongs() {
        return songs.size();
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    /**
     * Makes sure the index points at a song, starting from the first one when it does not.
     * Returns false for an empty list.
     */
    public boolean prepare() {
        if (songs.isEmpty()) {
            return false;
        }
        if (playingIndex < 0 || playingIndex >= songs.size()) {
            playingIndex = 0;
        }
        return true;
    }

    @Nullable
    public NewsItemData getCurrentSong() {
        if (playingIndex < 0 || playingIndex >= songs.size()) {
            return null;
        }
        return songs.get(playingIndex);
    }

    public boolean hasLast() {
        if (songs.isEmpty()) {
            return false;
        }
        return playingIndex > 0;
    }

    /**
     * Moves to the song before the current one (staying on the first) and returns it.
     */
    public NewsItemData last() {
        if (songs.isEmpty()) {
            return null;
        }
        playingIndex = Math.max(playingIndex - 1, 0);
        return songs.get(playingIndex);
    }

    /**
     * fromComplete is true when the current song has just finished.
     */
    public boolean hasNext(boolean fromComplete) {
        return playingIndex < songs.size() - 1;
    }

    /**
     * Moves to the song after the current one (staying on the last) and returns it.
     */
    public NewsItemData next() {
        if (songs.isEmpty()) {
            return null;
        }
        int index = nextIndex();
        if (index != NO_POSITION) {
            playingIndex = index;
        }
        return getCurrentSong();
    }

    /**
     * The song next() would move to, without moving. Null when there is none.
     */
    @Nullable
    public NewsItemData nextSong() {
        int index = nextIndex();
        return index == NO_POSITION ? null : songs.get(index);
    }

    private int nextIndex() {
        if (songs.isEmpty()) {
            return NO_POSITION;
        }
        int index = playingIndex + 1;
        return index >= songs.size() ? NO_POSITION : index;
    }
}
