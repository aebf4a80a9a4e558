package com.soltatra.hurecord.listener;

/**
 * Answers of the two-button dialogs built by CommonDlgUtil. The dialog is already dismissed when
 * either method runs.
 */
public interface DlgActionListener {
    void cancelBtnClick();

    void confirmBtnClick();
}
