package com.soltatra.hurecord.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.listener.DlgActionListener;

/**
 * Dialogs built around a caller's view, and the two-button confirm dialogs.
 */
public class CommonDlgUtil {
    /**
     * Share of the screen width a dialog takes in setDlgParams.
     */
    private static final float DLG_WIDTH_RATIO = 0.8f;

    /**
     * A dialog without title whose whole content is view; the window itself is transparent, so
     * the view's own background shows. It is not shown yet.
     */
    public static Dialog createCustomDlg(Context context, View view) {
        Dialog dlg = new Dialog(context);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(view);
        Window window = dlg.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    /**
     * Sizes the dialog's window to 80% of the screen width; may be called before or after show.
     */
    public static void setDlgParams(Activity activity, Dialog dlg) {
        Window window = dlg.getWindow();
        if (activity == null || window == null) {
            return;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (dm.widthPixels * DLG_WIDTH_RATIO);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * The message with confirm on the left and cancel on the right.
     */
    public static void showConfirmCancelDlg(Activity activity, int msgResId, DlgActionListener listener) {
        showTwoBtnDlg(activity, msgResId, true, listener);
    }

    /**
     * The message with cancel on the left and confirm on the right.
     */
    public static void showMsgCancelConfirmDlg(Activity activity, int msgResId, DlgActionListener listener) {
        showTwoBtnDlg(activity, msgResId, false, listener);
    }

    private static void showTwoBtnDlg(Activity activity, int msgResId, boolean confirmFirst,
                                      final DlgActionListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.dlg_confirm_core, null);
        final Dialog dlg = createCustomDlg(activity, view);
        ((TextView) view.findViewById(R.id.tv_core_dlg_msg)).setText(msgResId);
        TextView left = view.findViewById(R.id.tv_core_dlg_left);
        TextView right = view.findViewById(R.id.tv_core_dlg_right);
        TextView confirm = confirmFirst ? left : right;
        TextView cancel = confirmFirst ? right : left;
        confirm.setText(R.string.str_core_dlg_confirm);
        cancel.setText(R.string.str_core_dlg_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (listener != null) {
                    listener.confirmBtnClick();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (listener != null) {
                    listener.cancelBtnClick();
                }
            }
        });
        dlg.setCancelable(true);
        dlg.show();
        setDlgParams(activity, dlg);
    }
}
