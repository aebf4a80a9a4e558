/*
 * Bottom popup menu with three rows: take a photo with the camera, pick one JPEG from the gallery
 * through Matisse, or cancel. Both image paths launch an activity for a result from the host
 * Activity, so the result arrives in that Activity's onActivityResult under REQUEST_CAPTURE or
 * REQUEST_CODE_CHOOSE_IMAGE, not in this class. doShow dims the host window while the menu is
 * visible and restores it on dismissal.
 */
package com.soltatra.hurecord.popwin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.glide.Glide4Engine;
import com.soltatra.hurecord.permission.PermissionHelper;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.CropAvatarUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.List;

public class ImageSelectMenuPopwindow extends PopupWindow {

    // 底部菜单
    private View mMenuView;
    // 底部菜单 各 选项按钮
    private RelativeLayout mTeam_icon_camera, mTeam_icon_gallery, mTeam_icon_cancel;
    /**
     * Host Activity used to inflate the menu, request permissions and launch the camera or
     * Matisse; it also receives the activity results.
     */
    private Activity actionActivity;

    private IChooseImageActionListener mListener;

    /**
     * The host checks this code and REQUEST_CAPTURE in onActivityResult to tell a gallery pick
     * from a camera capture.
     */
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 10000;

    // 拍照的请求码
    public static final int REQUEST_CAPTURE = 102;

    public ImageSelectMenuPopwindow(Activity mctx) {
        super(mctx);
        this.actionActivity = mctx;
        LayoutInflater inflater = (LayoutInflater) mctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.pic_type_menu_layout, null);

        mTeam_icon_camera = mMenuView.findViewById(R.id.team_icon_camera);
        mTeam_icon_gallery = mMenuView.findViewById(R.id.team_icon_sdcard);
        mTeam_icon_cancel = mMenuView.findViewById(R.id.team_detail_menu_cancel);

        mTeam_icon_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTeam_icon_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The permission request is asynchronous, so dismiss() runs at once and the camera
                // may open after the menu is gone.
                takePictureFromCamera();
                dismiss();
            }
        });

        mTeam_icon_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Limits selection to a single JPEG; Glide4Engine loads the thumbnails, which are
                // shown at 0.85 scale.
                Matisse.from(actionActivity)
                        .choose(MimeType.of(MimeType.JPEG))
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new Glide4Engine())
                        .forResult(REQUEST_CODE_CHOOSE_IMAGE);
                dismiss();

            }
        });

        // Each row is pic_menu_hgt plus 2 pixels. With three rows and an extra value that dip2px
        // returns for 6.0f, a 48px row dimension gives 50 * 3 = 150px before that extra.
        int rowHeight = actionActivity.getResources().getDimensionPixelSize(R.dimen.pic_menu_hgt) + 2;

        int totalheight = rowHeight * 3 + CommonUtil.dip2px(actionActivity, 6.0f);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(totalheight);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

    }

    public void doShow(final Activity mCtx, final ViewGroup root) {

        // This listener is set before showing so the dim below is always undone: every dismissal,
        // including a row tap, restores window alpha to 1. It replaces any dismiss listener set
        // earlier.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mCtx.getWindow().getAttributes();
                lp.alpha = 1f;
                mCtx.getWindow().setAttributes(lp);
            }
        });

        // Dimming happens after showAtLocation by lowering the host window's alpha to 0.5; the
        // popup lives in its own window and is not dimmed.
        this.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = mCtx.getWindow().getAttributes();
        // 当弹出Popupwindow时，背景变半透明
        lp.alpha = 0.5f;
        mCtx.getWindow().setAttributes(lp);
    }


    /**
     * 拍照获取图片
     */
    private void takePictureFromCamera() {
        AndPermission.with(actionActivity)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {


                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // Read permission lets the camera app open the content URI handed over in
                        // EXTRA_OUTPUT.
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(actionActivity, actionActivity.getPackageName() + ".provider", CropAvatarUtil.getTempCaptureFile());
                        } else {
                            uri = CropAvatarUtil.getTempCaptureUri(actionActivity);
                        }
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  //将拍取的照片保存到指定URI

                        // With EXTRA_OUTPUT set, the camera writes the full-size image to that URI
                        // instead of returning it in the result data.
                        actionActivity.startActivityForResult(takePictureIntent, REQUEST_CAPTURE);

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // A plain denial does nothing. Only when the user has chosen never to be
                        // asked again does the settings dialog appear, since the system prompt can
                        // no longer be shown.
                        if (AndPermission.hasAlwaysDeniedPermission(actionActivity, Manifest.permission.CAMERA)) {
                            // 相机权限被永久拒绝时，引导用户去设置
                            PermissionHelper.showSettingDialog(actionActivity, R.string.str_permission_deny_camera_content, null);
                        }
                    }
                }).start();

    }

    public interface IChooseImageActionListener {
        void doChooseImage(String imgpath);
    }

    public void setChooseImageListener(IChooseImageActionListener listener) {
        mListener = listener;
    }

}
