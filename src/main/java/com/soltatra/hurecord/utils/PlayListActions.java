package com.soltatra.hurecord.utils;

import com.soltatra.hurecord.musicplay.PlayList;
import com.soltatra.hurecord.pojo.NewsItemData;

import java.util.List;

/**
 * Builds the play list handed to the player when a row of a screen's list is tapped.
 */
public class PlayListActions {

    /**
     * The player starts a new list from its first song, so the list begins with the tapped post
     * and goes on with the rows below it. Each post is tagged with the screen's type and its row,
     * which is how screens find their own playing row again. For example, position 2 of five rows
     * gives rows 2, 3 and 4.
     */
    public static PlayList addDataToPlayList(int position, List<NewsItemData> dataList, int type) {
        PlayList playList = new PlayList();
        if (dataList == null || position < 0) {
            return playList;
        }
        int size = dataList.size();
        for (int i = position; i < size; i++) {
            NewsItemData data = dataList.get(i);
            data.setCategoryType(type);
            data.setListPos(i);
            playList.getSongs().add(data);
        }
        return playList;
    }
}
