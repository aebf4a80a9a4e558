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
        this.playMode = playMode == null ? PlayMode.LIST : playMode;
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
        return playMode == PlayMode.LOOP || playingIndex > 0;
    }

    /**
     * Moves to the song before the current one (the last song, from the first, in LOOP) and
     * returns it.
     */
    public NewsItemData last() {
        if (songs.isEmpty()) {
            return null;
        }
        int index = playingIndex - 1;
        if (index < 0) {
            index = playMode == PlayMode.LOOP ? songs.size() - 1 : 0;
        }
        playingIndex = index;
        return songs.get(playingIndex);
    }

    /**
     * fromComplete is true when the current song has just finished. In SINGLE mode a finished song
     * is played again, so there is always a next one then.
     */
    public boolean hasNext(boolean fromComplete) {
        if (songs.isEmpty()) {
            return false;
        }
        if (fromComplete && playMode == PlayMode.SINGLE) {
            return true;
        }
        return playMode == PlayMode.LOOP || playingIndex < songs.size() - 1;
    }

    /**
     * Moves to the song after the current one (the first song, after the last, in LOOP) and
     * returns it.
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
        if (index >= songs.size()) {
            // Wrapping to the song already playing would not be a next song.
            return playMode == PlayMode.LOOP && songs.size() > 1 ? 0 : NO_POSITION;
        }
        return index;
    }
}
