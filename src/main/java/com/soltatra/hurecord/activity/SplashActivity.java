package com.soltatra.hurecord.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.update.UpdateHelperUtil;
import com.soltatra.hurecord.update.UpdateResult;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.SPUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher. It restores the saved login, asks the server whether a newer version exists and
 * shows the update dialog when one does; otherwise, or once the update dialog is done with
 * (FinishUpdateEvent), it opens the main screen and finishes.
 */
@Route(path = RouterPath.Page_SPLASH)
public class SplashActivity extends BaseActivity {
    /**
     * Kept as a field: it holds the dialogs and the download of a started update.
     */
    private UpdateHelperUtil updateHelper;
    private boolean wentOn = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        restoreLogin();
        checkUpdate();
    }

    /**
     * LoginActivity and ProfileActivity save the login under "token" and "avatarurl". The user's
     * details are not saved; the profile tab fetches them when it finds a token without them.
     */
    private void restoreLogin() {
        String token = SPUtil.getInstance().getValue("token", "");
        if (!TextUtils.isEmpty(token)) {
            CommonData.token = token;
            CommonData.avatarUrl = SPUtil.getInstance().getValue("avatarurl", "");
        }
    }

    private void checkUpdate() {
        RetrofitConfig.createService().checkUpdateVerison(CommonUtil.getVersionName())
                .compose(RxJavaAction.<RspData<UpdateResult>>setThread())
                .subscribe(new BaseObserver<UpdateResult>(this, false, false) {
                    @Override
                    protected void onSuccess(RspData<UpdateResult> rspData) {
                        if (rspData.data == null) {
                            // Nothing newer: APKs downloaded by an earlier update are stale now.
                            UpdateHelperUtil.deleteAPKFile();
                            goToMain();
                            return;
                        }
                        updateHelper = new UpdateHelperUtil();
                        updateHelper.showUpdateDlg(SplashActivity.this, rspData.data);
                    }

                    @Override
                    protected void onErrorAction() {
                        // A failed answer or no network: the start goes on.
                        goToMain();
                    }
                });
    }

    /**
     * Back from the system's screen that allows installing from this app: while installs are still
     * refused, the start goes on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UpdateHelperUtil.REQ_SETTING_UNKNOWN_SOURCE && updateHelper != null
                && !updateHelper.installIfAllowed()) {
            goToMain();
        }
    }

    /**
     * Posted when the update dialog is cancelled or cannot be shown, or the download failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishUpdateEvent(BaseEvents.FinishUpdateEvent event) {
        goToMain();
    }

    /**
     * Runs once; nothing opens when the splash was closed in the meantime.
     */
    private void goToMain() {
        if (wentOn || isFinishing()) {
            return;
        }
        wentOn = true;
        ARouter.getInstance().build(RouterPath.Page_MAIN).navigation(this);
        finish();
    }
}
