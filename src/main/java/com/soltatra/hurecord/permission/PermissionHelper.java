/*
 * Shows a dialog that cannot be dismissed by tapping outside it, explaining a denied permission
 * with the given hint string. The positive button opens the app's permission settings through
 * AndPermission, and comebackToDo() runs once the user returns from them. The negative button runs
 * doCancelToDo(). A null IComeBackAction is allowed and simply skips both hooks.
 */
package com.soltatra.hurecord.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.soltatra.hurecord.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

public class PermissionHelper {

    /**
     * hintStrId must be a string resource id, since it is resolved with context.getString().
     */
    public static void showSettingDialog(final Context context, int hintStrId, final IComeBackAction backAction) {
        String message = context.getString(hintStrId);
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.str_permission_hint)
                .setMessage(message)
                .setPositiveButton(R.string.str_permission_deny_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission(context, backAction);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (backAction != null) {
                            backAction.doCancelToDo();
                        }
                    }
                })
                .show();

    }

    private static void setPermission(Context context, final IComeBackAction backAction) {
        AndPermission.with(context)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        // 从设置页面回来之后
                        if (backAction != null) {
                            backAction.comebackToDo();
                        }
                    }
                }).start();
    }

    /**
     * Hooks for the two ways out of the dialog: back from settings or cancelled.
     */
    public interface IComeBackAction {
        void comebackToDo();

        void doCancelToDo();
    }
}
