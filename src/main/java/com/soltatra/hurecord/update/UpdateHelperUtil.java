/*
 * Runs an in-app update: it shows a prompt built from an UpdateResult and downloads the APK on a
 * background AsyncTask into a folder on external storage. Progress and completion reach a Handler
 * on the looper of the thread that created the helper, which drives a progress dialog and then
 * either launches the package installer or posts a notification that opens it. showUpdateDlg must
 * run first, because it sets the activity and result that each later step reads. On Android O and
 * later, installing waits for the permission to install unknown apps, and installIfAllowed resumes
 * after the settings screen. Outcomes that end the flow without installing post a
 * FinishUpdateEvent on EventBus.
 */
package com.soltatra.hurecord.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonDlgUtil;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 更新功能类
 */
public class UpdateHelperUtil {

    /**
     * Root of external storage; APKs go into the STR_APP_NAME subfolder under it, which is the
     * same folder that deleteAPKFile clears.
     */
    private static final String PATH = Environment.getExternalStorageDirectory()
            .getPath();
    private static final String SUFFIX = ".apk";
    /**
     * These keys index the cache map, which doInBackground fills and the install steps read.
     */
    private static final String APK_PATH = "APK_PATH";
    private static final String APP_NAME = "APP_NAME";
    private static final String STR_APP_NAME = "LEBAO";
    /** 开始下载 */
    private static final int UPDATE_START_DOWNLOAD = 1;
    /** 更新进度 */
    private static final int UPDATE_NOTIFICATION_PROGRESS = 2;
    /** 完成下载 */
    private static final int COMPLETE_DOWNLOAD_APK = 3;
    /** Notification的ID */
    private static final int DOWNLOAD_NOTIFICATION_ID = 4;
    /**
     * This code is passed to startActivityForResult for the unknown-sources settings screen, and
     * it is public so the caller can recognise that result.
     */
    public static final int REQ_SETTING_UNKNOWN_SOURCE = 12345;

    /**
     * Both are set by showUpdateDlg, and the dialogs, string lookups and install steps dereference
     * them.
     */
    private Activity updateActivity;
    private UpdateResult updateRsp;

    /**
     * Created lazily and reused, so each notification posted under DOWNLOAD_NOTIFICATION_ID
     * replaces the previous one.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder ntfBuilder;
    /**
     * These widgets belong to the progress dialog and exist only after showUpdatingDlg, which
     * setDLProgress depends on.
     */
    private TextView tv_update_progress;
    private CircleUpdateView view_circle;
    /** The progress dialog of a running download; it cannot be cancelled, so a failure closes it. */
    private Dialog updatingDlg;

    /**
     * At completion, this flag chooses between starting the installer at once and posting a
     * notification that starts it on tap.
     */
    private boolean isAutoInstall = true;

    /**
     * Written on the download worker thread and read on the handler thread, which happens only
     * after the completion message is posted.
     */
    private HashMap<String, String> cache = new HashMap<String, String>();

    /**
     * Looper.myLooper() binds the handler to the constructing thread, so UI work lands on the main
     * thread only when the helper is built there.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_START_DOWNLOAD:
                    showUpdatingDlg();
                    break;

                case UPDATE_NOTIFICATION_PROGRESS:
                    setDLProgress(msg.arg1);
                    break;

                case COMPLETE_DOWNLOAD_APK:

                    if (isAutoInstall) {//自动安装
                        installAPK();
                    } else {//不自动安装，发通知
                        // The builder is shared with the progress notification, so any settings
                        // made there are still present unless they are overwritten here.
                        if (ntfBuilder == null) {
                            ntfBuilder = new NotificationCompat.Builder(updateActivity);
                        }
                        ntfBuilder.setSmallIcon(updateActivity.getApplicationInfo().icon)
                                .setContentTitle(cache.get(APP_NAME))
                                .setContentText(getStr(R.string.str_update_dl_finish_install))
                                .setTicker(getStr(R.string.str_update_finish));
                        ntfBuilder.setAutoCancel(true);

                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        // This is the same FileProvider or file URI that installAPK uses, built
                        // from the path that the download stored in the cache.
                        installIntent.setDataAndType(waitInstallAPKPath(), "application/vnd.android.package-archive");

                        processInstallIntent(installIntent);

                        // Request code 0 with no flags returns an existing matching PendingIntent
                        // if one is alive, instead of creating a new one.
                        PendingIntent installPendingIntent = PendingIntent.getActivity(
                                updateActivity, 0, installIntent, 0);

                        ntfBuilder.setContentIntent(installPendingIntent);

                        if (notificationManager == null) {
                            notificationManager = (NotificationManager)updateActivity
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                        }
                        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID,
                                ntfBuilder.build());
                    }
                    break;
            }
        }
    };

    /**
     * Asks whether to continue downloading over a mobile network: the positive button starts the
     * download, and the negative button ends the flow.
     */
    public void showNetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(updateActivity);
        builder.setTitle(getStr(R.string.str_update_hint));
        builder.setMessage(getStr(R.string.str_update_2G));
        builder.setNegativeButton(getStr(R.string.str_update_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The event flag is true only for a forced update (type 2).
                EventBus.getDefault().post(new BaseEvents.FinishUpdateEvent(updateRsp.type == 2));
            }
        });
        builder.setPositiveButton(getStr(R.string.str_update_resume), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //  继续下载
                dlAPK();
                dialogInterface.dismiss();
            }
        });
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        // A dialog shown on a finishing activity would have no window to attach to, so showing is
        // skipped.
        if (!updateActivity.isFinishing()) {
            dlg.show();
        }
    }

    public void showUpdateDlg(Activity activity, final UpdateResult res) {

        updateActivity = activity;
        updateRsp = res;

        View updateDlgView = activity.getLayoutInflater().inflate(R.layout.dlg_update, null);
        final Dialog dlg = CommonDlgUtil.createCustomDlg(activity, updateDlgView);
        final TextView cancel = updateDlgView.findViewById(R.id.tv_update_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                // Declining always ends the flow with true; the button is hidden for forced
                // updates, so this path only occurs for other types.
                EventBus.getDefault().post(new BaseEvents.FinishUpdateEvent(true));
            }
        });
        updateDlgView.findViewById(R.id.tv_update_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dlg.dismiss();
                doDownloadAPK();
            }
        });
        // The version and release note are filled into a two-parameter string resource.
        String note = StringUtil.CpStrStr2Para(R.string.str_update_desc_content, res.version, res.note);
        ((TextView) updateDlgView.findViewById(R.id.tv_update_log)).setText(note);
        // For a forced update only the confirm button remains, and since the dialog is not
        // cancelable, the only way out is to download.
        if (res.type == 2) {
            cancel.setVisibility(View.GONE);
        }

        dlg.setCancelable(false);
        // A finishing activity gets no dialog; the flow ends as if the user had cancelled.
        if (activity == null || activity.isFinishing()){
            EventBus.getDefault().post(new BaseEvents.FinishUpdateEvent(true));
            return;
        }else{
            CommonDlgUtil.setDlgParams(activity,dlg);
        }
        dlg.show();
    }

    private void doDownloadAPK() {
        dlAPK();
    }

    private void dlAPK() {
        // Each call executes a fresh task, because an AsyncTask instance runs only once.
        new AsyncDownLoad().execute(updateRsp.sourceUrl);
    }

    /**
     * Shows download progress as a notification; for example, progress 45 gives the text "45%" and
     * a bar at 45 of 100. The title, ticker and empty tap intent are set only when the builder is
     * first created.
     */
    private void showDownloadNotificationUI(int progress) {
        if (updateActivity != null) {
            String progressValue = progress + "%";
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(updateActivity, 0, new Intent(),
                            PendingIntent.FLAG_CANCEL_CURRENT);

            if (notificationManager == null) {
                notificationManager = (NotificationManager) updateActivity
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (ntfBuilder == null) {
                ntfBuilder = new NotificationCompat.Builder(
                        updateActivity)
                        .setSmallIcon(updateActivity.getApplicationInfo().icon)
                        .setTicker(getStr(R.string.str_update_dl_start))
                        .setContentTitle(STR_APP_NAME)
                        .setContentIntent(pendingIntent);
            }
            ntfBuilder.setContentText(progressValue);
            ntfBuilder.setProgress(100,progress,false);
            //显示UI界面
            notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, ntfBuilder.build());
        }
    }

    /**
     * Returns null when there is no activity yet or the package lookup fails.
     */
    private PackageInfo getPackageInfo() {
        if (updateActivity != null) {
            try {
                return updateActivity.getPackageManager().getPackageInfo(updateActivity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * On O and later, a refused permission opens the settings screen and returns without
     * installing; installIfAllowed completes the install after that screen. The toast shows the
     * permission result each time.
     */
    public void installAPK() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //进行安装授权
            boolean canInstall = updateActivity.getPackageManager().canRequestPackageInstalls();
            CommonUtil.showToast(updateActivity,"PERMISSION = "+canInstall);
            if (!canInstall) {
                startInstallPermissionSettingActivity(updateActivity);
                return;
            }
        }
        installApk(waitInstallAPKPath());
    }
    /**
     * Back from the system's screen that allows installing from this app (it sets no result): the
     * downloaded APK is installed once allowed. False while installs are still refused.
     */
    public boolean installIfAllowed() {
        // Below O there is no per-app permission, so the install goes ahead directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !updateActivity.getPackageManager().canRequestPackageInstalls()) {
            return false;
        }
        installApk(waitInstallAPKPath());
        return true;
    }

    /**
     * On N and later, a content URI comes from FileProvider under the authority package name plus
     * ".provider"; earlier versions get a plain file URI. Both need APK_PATH in the cache, which
     * only the download sets.
     */
    private Uri waitInstallAPKPath(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(updateActivity
                , updateActivity.getApplicationContext().getPackageName() + ".provider", new File(cache.get(APK_PATH)))
                : Uri.fromFile(new File(cache.get(APK_PATH)));
    }
    /**
     * These flags grant the receiving installer access to the content URI.
     */
    private void processInstallIntent(Intent intent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //对目标应用授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
    private void installApk(Uri uri) {

        if (updateActivity != null) {

            //版本在7.0以上是不能直接通过uri访问的
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The grant flags are added before the data, but they still apply, because flags and
            // data are independent fields of the intent.
            processInstallIntent(intent);

            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            // NEW_TASK starts the installer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            updateActivity.startActivity(intent);
            //取消通知
            if (notificationManager != null) {
                notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
            }
            // The installer is started, the progress notification is removed, and then the
            // activity is finished.
            updateActivity.finish();
        } else {
            // With no activity, nothing is installed and only a log line records it.
            Log.e("NullPointerException", "The context must not be null.");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Activity activity){
        // The package URI opens the setting for this app alone, not the list of all apps.
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivityForResult(intent, REQ_SETTING_UNKNOWN_SOURCE);
    }

    private String getStr(int id) {
        return updateActivity.getString(id);
    }

    /**
     * doInBackground runs on a worker thread and returns true once the APK is complete on disk;
     * onPostExecute then runs on the main thread and turns the result into a handler message or a
     * failure path.
     */
    private class AsyncDownLoad extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // 判读反馈是否正常
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int code = conn.getResponseCode();
                // Any status other than 200 fails without writing a file.
                if (code != HttpURLConnection.HTTP_OK) {
                    Log.e("IllegalArgumentExp", getStr(R.string.str_update_patherr));

                    return false;
                }
                // 读取输入流
                InputStream is = conn.getInputStream();
                // This length drives both the already-downloaded check and the percentage.
                long fileLength = conn.getContentLength();
                // The name is derived from the URL's hashCode, so the same URL always maps to the
                // same file, and a new version URL maps to a new file. A negative hash puts a
                // minus sign in the name.
                String name = STR_APP_NAME + params[0].hashCode() + SUFFIX;
                cache.put(APP_NAME, STR_APP_NAME);
                cache.put(APK_PATH, PATH + File.separator + STR_APP_NAME + File
                        .separator + name);
                File file = new File(PATH + File.separator
                        + STR_APP_NAME);

                // 判断文件夹是否存在
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(file, name);

                // A file whose length matches the server's length is treated as complete and is
                // not downloaded again.
                if (file.exists() && file.length() == fileLength) {//如果文件已经完整下载，直接安装
                    // onPostExecute installs it, on the main thread and once.
                    return true;
                }

                // 声明文件输出流对象
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                // This message is queued before any progress message, so the dialog and its
                // widgets exist before the first setDLProgress runs.
                handler.sendEmptyMessage(UPDATE_START_DOWNLOAD);//start download
                int count = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    count += len;
                    // For example, with a length of 2,000,000 bytes, 100,000 bytes read gives
                    // 100000/2000000*100 = 5.
                    int progress = (int) ((float) count / fileLength * 100);
                    // Only multiples of 5 are posted, but every chunk whose percentage truncates
                    // to such a value is posted. With 1,024-byte chunks of a 2,000,000-byte file,
                    // about 20 chunks between 100,000 and 119,999 bytes each post 5.
                    if (progress % 5 == 0){// 避免频繁更新进度
                        // arg1 carries the percentage, which the handler passes to setDLProgress;
                        // arg2 and obj are not read there.
                        handler.obtainMessage(UPDATE_NOTIFICATION_PROGRESS, progress,-1,params[0]).sendToTarget();
                    }
                }
                // 关闭流
                is.close();
                fos.close();
            } catch (Exception e) {
                // Any I/O or network exception counts as a failed download.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Success goes through the handler, so installing or notifying happens in the same
                // queue after all progress messages.
                handler.obtainMessage(COMPLETE_DOWNLOAD_APK).sendToTarget();
            } else {
                Log.e("Error", getStr(R.string.str_update_dl_err));
                // updatingDlg is null when the failure happened before the download started, for
                // example on a non-200 response.
                if (updatingDlg != null) {
                    updatingDlg.dismiss();
                }
                // The update is done with, as when it is cancelled: the start goes on.
                CommonUtil.showToast(updateActivity, getStr(R.string.str_update_dl_err));
                // The flag is true only for a forced update, as in showNetDialog's cancel.
                EventBus.getDefault().post(new BaseEvents.FinishUpdateEvent(updateRsp.type == 2));
            }
        }
    }
    /**
     * The dialog is stored in updatingDlg so a failed download can close it. The frame animation
     * is started from the view's background drawable.
     */
    private void showUpdatingDlg(){
        View view = updateActivity.getLayoutInflater().inflate(R.layout.dlg_layout_update, null);
        Dialog dlg = CommonDlgUtil.createCustomDlg(updateActivity, view);
        updatingDlg = dlg;

        ImageView imageView = view.findViewById(R.id.img_update);
        imageView.setBackgroundResource(R.drawable.ani_update);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();

        tv_update_progress = view.findViewById(R.id.tv_update_progress);
        view_circle = view.findViewById(R.id.view_circle);

        dlg.setCancelable(false);
        dlg.show();

        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // The window becomes a square of size_update_dlg pixels, set after show().
        params.width = params.height = updateActivity.getResources().getDimensionPixelSize(R.dimen.size_update_dlg);
        dlg.getWindow().setAttributes(params);

        // Starting at 0 gives the ring and text an empty state before the first progress message
        // arrives.
        setDLProgress(0);
    }
    /**
     * Updates the percentage text and the ring together; it needs showUpdatingDlg to have run
     * first.
     */
    public void setDLProgress(int progress){

        tv_update_progress.setText(StringUtil.CpStrIntPara(R.string.str_update_dling,progress));
        view_circle.setProgress(progress);
    }

    /**
     * Static, so it needs no helper instance. It removes every file ending in .apk directly inside
     * the download folder and returns early if the folder is missing or empty. Subfolders are left
     * alone.
     */
    public static void deleteAPKFile() {
        File file = new File(PATH + File.separator + STR_APP_NAME);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        ArrayList<File> deleteList = null;
        // Matching files are collected first and then deleted in a second loop.
        for (File item : files) {
            if (item.isFile() && item.getName().endsWith(SUFFIX)) {
                if (deleteList == null) {
                    deleteList = new ArrayList<File>();
                }
                deleteList.add(item);
            }
        }
        if (deleteList != null) {
            for (File apkFile : deleteList) {
                apkFile.delete();
            }
        }

    }
}
