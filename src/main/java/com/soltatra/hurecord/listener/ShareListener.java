package com.soltatra.hurecord.listener;

/**
 * Targets picked in ShareSelectMenuPopwindow. shareType is the value the popup was created with.
 */
public interface ShareListener {
    void shareToWX(int shareType);

    void shareToWXTimeline(int shareType);
}
