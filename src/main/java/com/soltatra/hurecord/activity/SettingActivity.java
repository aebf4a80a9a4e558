package com.soltatra.hurecord.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.update.UpdateHelperUtil;
import com.soltatra.hurecord.update.UpdateResult;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.StringUtil;

/**
 * Settings, open without a login: about, check update, and log out while logged in.
 */
@Route(path = RouterPath.Page_SETTING)
public class SettingActivity extends BaseActivity {
    private TextView tvLogout;
    /**
     * Kept as a field: it holds the dialogs and the download of a started update.
     */
    private UpdateHelperUtil updateHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {
        findViewById(R.id.tv_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouterPath.GoToActivity(RouterPath.Page_ABOUT);
            }
        });

        ((TextView) findViewById(R.id.tv_setting_version)).setText(
                StringUtil.CpStrStrPara(R.string.str_core_setting_version, CommonUtil.getVersionName()));
        findViewById(R.id.layout_setting_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUpdate();
            }
        });

        tvLogout = findViewById(R.id.tv_setting_logout);
        tvLogout.setVisibility(CommonData.userLogined() ? View.VISIBLE : View.GONE);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    private void checkUpdate() {
        RetrofitConfig.createService().checkUpdateVerison(CommonUtil.getVersionName())
                .compose(RxJavaAction.<RspData<UpdateResult>>setThread())
                .subscribe(new BaseObserver<UpdateResult>(this, true, true) {
                    @Override
                    protected void onSuccess(RspData<UpdateResult> rspData) {
                        if (rspData.data == null) {
                            CommonUtil.showToast(R.string.str_core_latest_version);
                            return;
                        }
                        updateHelper = new UpdateHelperUtil();
                        updateHelper.showUpdateDlg(SettingActivity.this, rspData.data);
                    }
                });
    }

    /**
     * Back from the system's screen that allows installing from this app: while installs are still
     * refused, the screen and its download dialog close.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UpdateHelperUtil.REQ_SETTING_UNKNOWN_SOURCE && updateHelper != null
                && !updateHelper.installIfAllowed()) {
            finish();
        }
    }

    /**
     * The server is told first, with the token still sent. When it answers, or cannot be reached,
     * the login here and the saved one end and the screen closes.
     */
    private void logout() {
        RetrofitConfig.createService().userLogout()
                .compose(RxJavaAction.<RspData>setThread())
                .subscribe(new BaseObserver<RspData>(this, true, false) {
                    @Override
                    protected void onSuccess(RspData<RspData> rspData) {
                        finishLogout();
                    }

                    @Override
                    protected void onErrorAction() {
                        finishLogout();
                    }
                });
    }

    private void finishLogout() {
        CommonData.clearLogin();
        CommonUtil.showToast(R.string.str_core_logout_done);
        finish();
    }
}
