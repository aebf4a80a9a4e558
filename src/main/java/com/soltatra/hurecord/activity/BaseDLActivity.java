package com.soltatra.hurecord.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.FileUtils;
import com.soltatra.hurecord.utils.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base for screens that download a file before they go on (the background music of a recording).
 * The file lands in the cache directory under the MD5 of its url, which is how subclasses find it
 * again; it only gets that name once it is complete. Progress is shown in mProgressDialog, with a
 * message set through setProgressMsg.
 */
public abstract class BaseDLActivity extends BaseActivity {

    private static final OkHttpClient dlClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * True while a download runs; only one runs at a time.
     */
    public boolean isDLing = false;
    /**
     * Not cancelable by default; a subclass may allow it while it waits for a download.
     */
    public ProgressDialog mProgressDialog;

    private void createProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Uses this screen's mProgressDialog, so the dialog the subclass configures is the one shown.
     */
    @Override
    public void setProgressVisibility(boolean visible) {
        createProgressDialog();
        if (visible) {
            if (!mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.show();
            }
        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sets the progress message and shows the dialog if it is not showing yet.
     */
    public void setProgressMsg(int strId) {
        createProgressDialog();
        mProgressDialog.setMessage(getString(strId));
        setProgressVisibility(true);
    }

    /**
     * Downloads url off the main thread into the cache directory as MD5Utils.getMD5Str(url), then
     * calls dlFileSuc with its path on the main thread, or shows a message when it fails. Either way
     * the progress dialog is hidden.
     */
    public void tryToDLAudioFile(final Activity activity, final String url) {
        isDLing = true;
        final File target = new File(FileUtils.getCacheDirectory(activity), MD5Utils.getMD5Str(url));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = downloadFile(url, target);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isDLing = false;
                        setProgressVisibility(false);
                        if (success) {
                            dlFileSuc(target.getAbsolutePath());
                        } else {
                            CommonUtil.showToast(R.string.str_dl_file_fail);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes to a temporary file first and renames it when the body is complete, so a failed or
     * partial download never appears under the final name.
     */
    private static boolean downloadFile(String url, File target) {
        File temp = new File(target.getParentFile(), target.getName() + ".dl");
        Response response = null;
        try {
            response = dlClient.newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                CommonUtil.trackLogDebug("DL FAIL " + response.code() + " " + url);
                return false;
            }
            InputStream is = body.byteStream();
            OutputStream os = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                os.close();
            }
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        } catch (IOException | IllegalArgumentException e) {
            CommonUtil.trackLogDebug("DL ERROR " + url + " " + e.getMessage());
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Called on the main thread with the downloaded file's full path.
     */
    protected abstract void dlFileSuc(String fileFullPath);
}
