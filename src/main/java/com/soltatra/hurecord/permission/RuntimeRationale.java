/*
 * Serves as the AndPermission rationale for a runtime permission request, shown when the request
 * needs explaining first. It shows a dialog that cannot be dismissed by tapping outside it, with a
 * fixed title and the hint string. Confirm continues the request through the executor. Cancel
 * stops the request and, if set up to do so, finishes the given activity.
 */
package com.soltatra.hurecord.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soltatra.hurecord.R;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class RuntimeRationale implements Rationale<List<String>> {

    /**
     * A string resource id read with getString() each time the rationale is shown.
     */
    public int hintStrId;
    public boolean shouldFinishPage = false;
    public Activity activity;

    /**
     * With this constructor shouldFinishPage stays false and activity null, so cancel only cancels
     * the request.
     */
    public RuntimeRationale(int hintStrId) {
        this.hintStrId = hintStrId;
    }

    public RuntimeRationale(int hintStrId, Activity activity, boolean shouldFinishPage) {
        this.hintStrId = hintStrId;
        this.shouldFinishPage = shouldFinishPage;
        this.activity = activity;
    }

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        Permission.transformText(context, permissions);
        String message = context.getString(hintStrId);

        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.str_permission_hint)
                .setMessage(message)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // execute() resumes the paused permission request.
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                        // Finishes only when asked to, when an activity was given and when it is
                        // not already finishing.
                        if (shouldFinishPage && activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
