package com.soltatra.hurecord.listener;

/**
 * Implemented by the Activity that opens SexSelectMenuPopwindow; the popup casts its context to
 * this type.
 */
public interface SelectSexListener {
    void selectUserSex(boolean isMale);
}
