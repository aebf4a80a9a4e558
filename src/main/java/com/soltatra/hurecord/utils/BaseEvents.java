package com.soltatra.hurecord.utils;

import com.soltatra.hurecord.musicplay.PlayList;
import com.soltatra.hurecord.pojo.NewsItemData;

/**
 * Events posted on EventBus.getDefault() between the player, the screens and the start.
 */
public class BaseEvents {

    /**
     * Next song: the notification, a media key or the headset asks for the next post.
     */
    public static class BottomClickEvent {
    }

    /**
     * Play/pause toggle from the notification, a media key or the headset.
     */
    public static class CenterClickEvent {
    }

    /**
     * Previous song from a media key.
     */
    public static class PreItemEvent {
    }

    /**
     * The update step of the start is over (dialog cancelled, it could not be shown, or the
     * download failed); the splash screen goes on to the main screen when it arrives, whatever
     * flag holds. flag is what UpdateHelperUtil passes: true from the update dialog, and from the
     * network dialog and a failed download whether the update was a forced one (type 2).
     */
    public static class FinishUpdateEvent {
        public boolean flag;

        public FinishUpdateEvent(boolean flag) {
            this.flag = flag;
        }
    }

    /**
     * The player reached the end of its list.
     */
    public static class PlayCompleteSong {
    }

    /**
     * Play one post, replacing the play list.
     */
    public static class PlaySongEvent {
        public NewsItemData song;

        public PlaySongEvent(NewsItemData song) {
            this.song = song;
        }
    }

    /**
     * Hand a list to the player; appendEnd is passed on as play(list, appendEnd).
     */
    public static class PlaySongListEvent {
        public PlayList songList;
        public boolean appendEnd;

        public PlaySongListEvent(PlayList songList, boolean appendEnd) {
            this.songList = songList;
            this.appendEnd = appendEnd;
        }
    }

    /**
     * A song was prepared and has started playing.
     */
    public static class PlayingSongEvent {
        public NewsItemData song;

        public PlayingSongEvent(NewsItemData song) {
            this.song = song;
        }
    }

    /**
     * Progress tick (every 500 ms from MainActivity while a song plays).
     */
    public static class PlayingSongProgressEvent {
    }

    /**
     * The player is about to load a new song; progress ticks stop until it starts.
     */
    public static class WaitResetEvent {
    }
}
