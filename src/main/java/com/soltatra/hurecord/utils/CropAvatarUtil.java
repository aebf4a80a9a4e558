package com.soltatra.hurecord.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.soltatra.hurecord.MainApplication;

import java.io.File;

/**
 * The camera capture and the avatar crop. Both files live in the app's cache and are shared with
 * the camera and crop apps through the FileProvider "<package>.provider".
 */
public class CropAvatarUtil {
    /**
     * Request code of the crop; its result arrives in the caller's onActivityResult.
     */
    public static final int REQUEST_CROP = 6709;

    private static final String DIR_NAME = "avatar";
    private static final String CAPTURE_NAME = "capture_temp.jpg";
    private static final String CROP_NAME = "avatar_crop.jpg";
    private static final int CROP_SIZE = 300;

    /**
     * The file the camera writes its picture into. The folder is made if needed; the file itself
     * exists only once a picture was taken.
     */
    public static File getTempCaptureFile() {
        return new File(imageDir(MainApplication.getInstance()), CAPTURE_NAME);
    }

    /**
     * The captured picture's Uri, or null while no capture exists.
     */
    public static Uri getTempCaptureUri(Context context) {
        File file = new File(imageDir(context), CAPTURE_NAME);
        return isFilled(file) ? uriForFile(context, file) : null;
    }

    /**
     * Starts the crop of picture into a square of CROP_SIZE pixels, written into the crop file.
     * An earlier crop is removed first, so getCropImgUri stays null until the crop app writes.
     */
    public static void zoomPhoto(Activity activity, Uri picture) {
        File cropFile = new File(imageDir(activity), CROP_NAME);
        if (cropFile.exists()) {
            cropFile.delete();
        }
        Uri output = uriForFile(activity, cropFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picture, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The clip data carries the write grant for the output Uri to the crop app.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            CommonUtil.trackLogDebug("no crop app: " + e.getMessage());
        }
    }

    /**
     * The cropped picture's Uri, or null while no crop exists.
     */
    public static Uri getCropImgUri(Context context) {
        File file = new File(imageDir(context), CROP_NAME);
        return isFilled(file) ? uriForFile(context, file) : null;
    }

    public static String getCropImgPath(Context context) {
        return new File(imageDir(context), CROP_NAME).getAbsolutePath();
    }

    public static void delCropImgUri(Context context) {
        File file = new File(imageDir(context), CROP_NAME);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void removeShootCameraFile() {
        File file = getTempCaptureFile();
        if (file.exists()) {
            file.delete();
        }
    }

    private static File imageDir(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static boolean isFilled(File file) {
        return file.exists() && file.length() > 0;
    }

    /**
     * A content Uri through the app's FileProvider.
     */
    private static Uri uriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
