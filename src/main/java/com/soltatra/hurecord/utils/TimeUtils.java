package com.soltatra.hurecord.utils;

import com.soltatra.hurecord.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the lists, the play screen and the recorder.
 */
public class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Seconds as mm:ss, for example 75 gives "01:15". Negative values count as 0.
     */
    public static String formatProgressTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Played or recorded seconds over the length, for example (5, 60) gives "00:05/01:00".
     */
    public static String formatAudioLen(int playLen, int recordLen) {
        return formatProgressTime(playLen) + "/" + formatProgressTime(recordLen);
    }

    /**
     * How long ago a post was made: "刚刚" under a minute, then minutes, hours and days, and the
     * date itself from 30 days on. createTime is in milliseconds.
     */
    public static String getTimeElapse(long createTime) {
        long elapse = System.currentTimeMillis() - createTime;
        if (elapse < MINUTE) {
            return StringUtil.CpStrGet(R.string.str_core_time_just_now);
        } else if (elapse < HOUR) {
            return StringUtil.CpStrIntPara(R.string.str_core_time_minutes_ago, (int) (elapse / MINUTE));
        } else if (elapse < DAY) {
            return StringUtil.CpStrIntPara(R.string.str_core_time_hours_ago, (int) (elapse / HOUR));
        } else if (elapse < 30 * DAY) {
            return StringUtil.CpStrIntPara(R.string.str_core_time_days_ago, (int) (elapse / DAY));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(createTime));
    }
}
