/*
 * Edits the current user's avatar, nickname and gender, starting from the values held in
 * CommonData.mUserInfo. A new avatar goes through picking or capturing, cropping and decoding into
 * the preview, then an upload-token request and an upload whose returned key becomes the avatar
 * URL. Saving sends nickname, gender and any uploaded URL in one update request; if a new photo
 * has not finished uploading, saveProfile sets shouldSaveProfile and the upload callback calls it
 * again once the URL exists. On success the shared user info and the stored avatar preference are
 * updated and the screen closes.
 */
package com.soltatra.hurecord.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.listener.SelectSexListener;
import com.soltatra.hurecord.popwin.ImageSelectMenuPopwindow;
import com.soltatra.hurecord.popwin.SexSelectMenuPopwindow;
import com.soltatra.hurecord.qiniu.QiniuUtils;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.CircleImageUtil;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonDlgUtil;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.CropAvatarUtil;
import com.soltatra.hurecord.utils.GlideLoadUtil;
import com.soltatra.hurecord.utils.SPUtil;
import com.soltatra.hurecord.widget.CommonProfileLayout;
import com.soltatra.hurecord.widget.CommonTitleLayout;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

@Route(path = RouterPath.Page_PROFILE)
public class ProfileActivity extends BaseActivity implements SelectSexListener {

    @BindView(R.id.layout_title) CommonTitleLayout layoutTitle;
    @BindView(R.id.img_avatar) ImageView imgAvatar;
    @BindView(R.id.layout_user_name) CommonProfileLayout layoutUserName;
    @BindView(R.id.layout_user_sex) CommonProfileLayout layoutUserSex;
    @BindView(R.id.tv_save) TextView tvSave;
    @BindView(R.id.layout_container) LinearLayout layoutContainer;

    public EditText ed_user_name;
    /**
     * Gender code: 0 is shown as female and any other value as male; the -1 start value is
     * replaced in initViews.
     */
    public int sexIdx = -1;
    public String nickName;
    /**
     * Non-null once a crop has been decoded; together with an empty uploadAvatarUrl it marks an
     * avatar that still has to be uploaded.
     */
    public Bitmap curChgPhoto = null;
    public String avatarToken;
    public String avatarUrl;
    public String filepath;

    private List<Uri> mSelected;
    /**
     * Counts failed uploads in the current attempt chain; it is set back to 0 before each new
     * chain.
     */
    private int retryCnt = 0;
    private String uploadAvatarUrl; // qiniu

    /**
     * Set when save is pressed before the avatar upload has finished, so the upload success
     * callback can complete the save.
     */
    private boolean shouldSaveProfile = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initViews() {
        CropAvatarUtil.delCropImgUri(this);
        // Keeps the current address so a save without a new photo writes the same value back to
        // local state.
        avatarUrl = CommonData.mUserInfo.getAvatar();
        if(!TextUtils.isEmpty(CommonData.mUserInfo.getAvatar())){
            GlideLoadUtil.getInstance().loadCircle(this, CommonData.mUserInfo.getAvatar(), imgAvatar);
        }
        sexIdx = CommonData.mUserInfo.getGenderMen();
        nickName = CommonData.mUserInfo.getNickName();
        layoutUserSex.setContent(sexIdx == 0 ? R.string.str_sex_female : R.string.str_sex_male);
        layoutUserName.setContent(nickName);
    }

    @OnClick({R.id.img_avatar, R.id.layout_user_name, R.id.layout_user_sex, R.id.tv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_avatar:
                ImageSelectMenuPopwindow pop = new ImageSelectMenuPopwindow(this);
                pop.doShow(this, layoutContainer);
                break;
            case R.id.layout_user_name:
                showChgUserName();
                break;
            case R.id.layout_user_sex:
                SexSelectMenuPopwindow sexPop = new SexSelectMenuPopwindow(this);
                sexPop.doShow(this, layoutContainer);
                break;
            case R.id.tv_save:
                saveProfile();
                break;
        }
    }

    @Override
    public void selectUserSex(boolean isMale) {
        // Uses the same mapping as the screen's start: 1 for male, 0 for female.
        sexIdx = isMale ? 1 : 0;
        layoutUserSex.setContent(sexIdx == 0 ? R.string.str_sex_female : R.string.str_sex_male);
    }

    public void showChgUserName() {
        final Dialog dlg;
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; the dialog utility hosts the view.
        View view = inflater.inflate(R.layout.dlg_chg_user_name, null);
        dlg = CommonDlgUtil.createCustomDlg(this,view);

        ImageView img_close = view.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read through the ed_user_name field, which is set below before the dialog shows;
                // the value only updates nickName and the row label, and nothing is sent until
                // save.
                nickName = CommonUtil.getEditTextStr(ed_user_name);
                layoutUserName.setContent(nickName);
                dlg.dismiss();
            }
        });

        ed_user_name = view.findViewById(R.id.ed_user_name);
        ed_user_name.setText("");
        // The filter is installed before the current name is set because TextView runs its filters
        // on setText as well, so a 25-character name is cut to its first 20.
        ed_user_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        ed_user_name.setText(nickName);
        // The cursor goes to the end of the filtered text: min(25, 20) = 20 for that name, and 0
        // when nickName is null.
        ed_user_name.setSelection(nickName != null ? Math.min(nickName.length(), 20) : 0);

        dlg.setCancelable(true);
        dlg.show();
        // Window parameters are applied after show.
        CommonDlgUtil.setDlgParams(this, dlg);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker, camera and crop results are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case ImageSelectMenuPopwindow.REQUEST_CODE_CHOOSE_IMAGE: // 调用相册后返回
                    if (data != null) {
                        mSelected = Matisse.obtainResult(data);
                        // Only the first selected image is cropped.
                        CropAvatarUtil.zoomPhoto(this, mSelected.get(0));
                    }
                    break;
                case ImageSelectMenuPopwindow.REQUEST_CAPTURE: {
                    if (CropAvatarUtil.getTempCaptureUri(this) != null) {
                        CropAvatarUtil.zoomPhoto(this, CropAvatarUtil.getTempCaptureUri(this));
                    } else {
                        CommonUtil.showToast(R.string.take_picture_error);
                    }
                    break;
                }
                case CropAvatarUtil.REQUEST_CROP: {
                    if(CropAvatarUtil.getCropImgUri(this) != null){
                        // A successful crop is decoded into the preview and starts the avatar
                        // upload; the camera capture file is removed afterwards.
                        doPhotoExtras();
                        CropAvatarUtil.removeShootCameraFile();
                    }else{
                        CommonUtil.trackLogDebug("CROP ERROR!");
                    }
                    break;
                }
                case 103: {
                    if(CropAvatarUtil.getCropImgUri(this) != null){
                        CropAvatarUtil.removeShootCameraFile();
                    }else{
                        CommonUtil.trackLogDebug("CROP ERROR!");
                    }
                    break;
                }
            }
        }
    }

    protected void doPhotoExtras() {
        // 设置图片
        Bitmap croppedPhoto = decodeCropUri();
        // The preview shows a rounded copy, while the unchanged crop is kept in curChgPhoto.
        imgAvatar.setImageBitmap(CircleImageUtil.getRoundedCornerBitmapChangeSize(croppedPhoto));
        curChgPhoto = croppedPhoto;
        // Clearing the URL marks the new photo as not uploaded yet, which is the state saveProfile
        // checks.
        uploadAvatarUrl = "";
        fetchUploadToken();
    }

    private void fetchUploadToken(){
        RetrofitConfig.createService()
                .fetchUploadToken("avatar")
                .compose(RxJavaAction.<String>setThread())
                .subscribe(new BaseObserver<String>(this, false, false) {
                    @Override
                    protected void onSuccess(RspData<String> rspResult) {
                        // The token is kept for retries and for saves that start an upload
                        // themselves.
                        avatarToken = rspResult.data;
                        retryCnt = 0;
                        tryToUploadAvatar();
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }
                });
    }

    private void tryToUploadAvatar(){
        // Every attempt uploads the same crop file, found by its path, with the stored token.
        final File avatarFile = new File(CropAvatarUtil.getCropImgPath(this));
        QiniuUtils.from(ProfileActivity.this)
                .queue(avatarFile, 0, new QiniuUtils.UploadListener() {
                    @Override
                    public void onSuccess(File imgFile, String key) {
                        // The public address is a host read from a system property with a
                        // fallback, followed by the returned key.
                        uploadAvatarUrl = System.getProperty("hurecord.avatar.host", "http://avatars.example/") + key;
                        CommonUtil.trackLogDebug("SAVE AVATAR = " + uploadAvatarUrl);
                        // Saves at once only if the user already pressed save; otherwise the URL
                        // waits for the next save.
                        if(shouldSaveProfile){
                            saveProfile();
                            // saveProfile also clears this flag in its request branch.
                            shouldSaveProfile = false;
                        }
                    }

                    @Override
                    public void onError(File file, int errorCode) {
                        retryCnt++;
                        // Two failures end the chain: the first raises retryCnt to 1 and retries,
                        // the second raises it to 2, hides progress and shows a failure toast.
                        if(retryCnt >= 2){
                            setProgressVisibility(false);
                            CommonUtil.showToast(R.string.str_post_class_pics_fail);
                        }else{
                            tryToUploadAvatar();
                        }
                    }
                }, avatarToken);
    }

    /**
     * Decodes the cropped avatar image, or returns null on failure.
     */
    public Bitmap decodeCropUri() {
        try {
            InputStream in = this.getContentResolver().openInputStream(
                    CropAvatarUtil.getCropImgUri(this));
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private void saveProfile(){
        // Takes the upload branch only when a new photo exists with no URL yet; an uploaded photo,
        // or no new photo, goes straight to the request.
        if((curChgPhoto != null) && TextUtils.isEmpty(uploadAvatarUrl)){
            shouldSaveProfile = true;
            if(TextUtils.isEmpty(avatarToken)){ // 还未获取到七牛token，就提前去获取
                fetchUploadToken();
            }else{
                // An existing token is reused, and the retry budget starts over for this attempt.
                retryCnt = 0;
                tryToUploadAvatar();
            }
        }else{
            shouldSaveProfile = false;
            // callParams is shared, so it is cleared before the fields go in; the map is then sent
            // as one JSON string.
            callParams.clear();
            callParams.put("nickName", nickName);
            callParams.put("gender", sexIdx);
            // Without a new upload the body carries only nickName and gender.
            if(!TextUtils.isEmpty(uploadAvatarUrl)){
                callParams.put("avatar", uploadAvatarUrl);
            }
            RetrofitConfig.createService()
                    .updateUserDetailInfo(CommonUtil.obj2Json(callParams))
                    .compose(RxJavaAction.<RspData>setThread())
                    .subscribe(new BaseObserver<RspData>(this, false, true) {
                        @Override
                        protected void onSuccess(RspData t) {
                            // Local state changes only after the request succeeds; the old
                            // avatarUrl stays when no new photo was uploaded.
                            if(!TextUtils.isEmpty(uploadAvatarUrl)){
                                avatarUrl = uploadAvatarUrl;
                            }
                            CommonData.mUserInfo.setGender(sexIdx);
                            CommonData.mUserInfo.setAvatar(avatarUrl);
                            CommonData.mUserInfo.setNickName(nickName);
                            CommonData.avatarUrl = avatarUrl;
                            // The avatar address is also stored under the preference key
                            // "avatarurl", so it is kept after this screen closes.
                            SPUtil.getInstance().setValue("avatarurl", avatarUrl);
                            finish();
                        }

                        @Override
                        protected void onFailAction() {
                            super.onFailAction();
                        }
                    });
        }
    }
}
