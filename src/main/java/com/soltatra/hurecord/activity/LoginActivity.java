/*
 * Login screen with two routes: phone number plus SMS code, or QQ or WeChat sign-in. Fetching a
 * code checks the phone number, starts a 60-second countdown on the button through smsHandler and
 * asks SMSSDK to send the code. Both routes fill the inherited callParams and go through
 * callLoginAction. On success that call keeps the user, token and avatar in CommonData, saves the
 * token and avatar with SPUtil and finishes the screen. Social sign-in runs through UMShareAPI,
 * whose result only reaches umAuthListener because onActivityResult is forwarded.
 */
package com.soltatra.hurecord.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.pojo.UserDetail;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.SPUtil;
import com.soltatra.hurecord.utils.StringUtil;
import com.mob.MobSDK;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

@Route(path = RouterPath.Page_LOGIN)
public class LoginActivity extends BaseActivity {
    @BindView(R.id.et_user_phone)
    EditText etUserPhone;
    @BindView(R.id.et_user_code)
    EditText etUserCode;
    @BindView(R.id.tv_fetch_code)
    TextView tvFetchCode;
    @BindView(R.id.img_qq_login)
    ImageView imgQqLogin;
    @BindView(R.id.img_wx_login)
    ImageView imgWxLogin;
    @BindView(R.id.tv_login)
    TextView tvLogin;

    /**
     * Seconds left, shown on the fetch-code button; it is reset to 60 on each valid request.
     */
    public int countDownNum = 60;
    public String strPhone, strSMSCode;
    /**
     * Set before loginBySocial. Both socialType and umAuthListener read it to pick the platform
     * and the account type.
     */
    public int loginType = -1;
    public static final int SOCIAL_LOGIN_QQ = 0, SOCIAL_LOGIN_WX = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        // SMSSDK is used in doGetSMS, so MobSDK has to be initialised first.
        MobSDK.init(this);
    }

    @OnClick({R.id.tv_fetch_code, R.id.img_qq_login, R.id.img_wx_login, R.id.tv_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_fetch_code:
                CommonUtil.hideIMM(this);
                tryToFetchCode();
                break;
            case R.id.tv_login:
                CommonUtil.hideIMM(this);
                tryToLogin();
                break;
            case R.id.img_qq_login:
                loginType = SOCIAL_LOGIN_QQ;
                loginBySocial();
                break;
            case R.id.img_wx_login:
                loginType = SOCIAL_LOGIN_WX;
                loginBySocial();
                break;
        }
    }

    private void tryToFetchCode() {
        strPhone = CommonUtil.getEditTextStr(etUserPhone);
        if (CommonUtil.isNullOrEmpty(strPhone)) {
            CommonUtil.showToast(R.string.input_your_phone);
        } else if (!CommonUtil.isMobileNO(strPhone)) {
            CommonUtil.showToast(R.string.input_right_your_phone);
        } else {
            // The reset comes before doCountDown, so the button shows 60 at once and the first
            // tick comes 1000 ms later.
            countDownNum = 60;
            doCountDown();
            doGetSMS(strPhone);
        }
    }

    /**
     * Restores the fetch-code button whether the request succeeds or fails.
     */
    private void callFetchCode(String phone) {
        RetrofitConfig.createService().fetchSMSVerifyCode(phone)
                .compose(RxJavaAction.<RspData<String>>setThread())
                .subscribe(new BaseObserver<String>(this, false, true) {
                    @Override
                    protected void onSuccess(RspData<String> rspData) {
                        resetVerifyText();
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                        resetVerifyText();
                    }
                });
    }

    private void doCountDown() {
        tvFetchCode.setText(StringUtil.CpStrIntPara(R.string.resend_identifying_code, countDownNum));
        tvFetchCode.setEnabled(false);
        // Each tick comes back here through smsHandler, which reschedules the next one, so one
        // message is pending at a time.
        smsHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void resetVerifyText() {
        tvFetchCode.setEnabled(true);
        tvFetchCode.setText(R.string.str_get_code);
        // Dropping pending messages stops the countdown. This is reached when the countdown ends,
        // when an SMS or code request fails, and when login fails.
        smsHandler.removeCallbacksAndMessages(null);
    }

    private void tryToLogin() {
        strPhone = CommonUtil.getEditTextStr(etUserPhone);
        strSMSCode = CommonUtil.getEditTextStr(etUserCode);
        // Only checks that both fields are filled; the phone format is checked only when fetching
        // a code.
        if (validateInput(strPhone, strSMSCode)) {
            smsLogin();
        }
    }

    private void smsLogin() {
        // Cleared first so that keys from an earlier social attempt (nickName, gender, avatar) are
        // not sent with a phone login.
        callParams.clear();
        callParams.put("account", strPhone);
        callParams.put("accountType", "phone");
        callParams.put("smsVerifyCode", strSMSCode);
        callLoginAction();
    }

    private void callLoginAction() {
        RetrofitConfig.createService().userLogin(CommonUtil.obj2Json(callParams))
                .compose(RxJavaAction.<RspData<UserDetail>>setThread())
                .subscribe(new BaseObserver<UserDetail>(this, false, true) {
                    @Override
                    protected void onSuccess(RspData<UserDetail> rspData) {
                        // Stored in memory for the running app, and persisted under the keys
                        // "token" and "avatarurl".
                        CommonData.mUserInfo = rspData.data;
                        CommonData.token = CommonData.mUserInfo.getToken();
                        CommonData.avatarUrl = CommonData.mUserInfo.getAvatar();
                        SPUtil.getInstance().setValue("token", CommonData.mUserInfo.getToken());
                        SPUtil.getInstance().setValue("avatarurl", CommonData.mUserInfo.getAvatar());
                        finish();
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                        // Also ends any running countdown, so the user can request a new code
                        // right away.
                        resetVerifyText();
                    }
                });
    }

    /**
     * The phone is checked before the code; only the first empty field gets a toast.
     */
    private boolean validateInput(String phoneStr, String smsCode) {
        if (CommonUtil.isNullOrEmpty(phoneStr)) {
            CommonUtil.showToast(R.string.input_your_phone);
            return false;
        } else if (CommonUtil.isNullOrEmpty(smsCode)) {
            CommonUtil.showToast(R.string.input_your_smscode);
            return false;
        }
        return true;
    }

    private void loginBySocial() {
        UMShareAPI.get(this).getPlatformInfo(this, socialType(), umAuthListener);
    }

    private SHARE_MEDIA socialType() {
        SHARE_MEDIA st;
        switch (loginType) {
            case SOCIAL_LOGIN_QQ:
                st = SHARE_MEDIA.QQ;
                break;
            case SOCIAL_LOGIN_WX:
                st = SHARE_MEDIA.WEIXIN;
                break;
            // Any value other than the two constants, including the initial -1, falls back to QQ.
            default:
                st = SHARE_MEDIA.QQ;
                break;
        }
        return st;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the result to finish the third-party auth and call umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void doGetSMS(String phone) {
        // UI work is posted with runOnUiThread. The handler unregisters itself after its first
        // event, so each request gets exactly one response.
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(R.string.str_get_sms_suc);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(R.string.str_get_sms_fail);
                            resetVerifyText();
                        }
                    });
                }
                SMSSDK.unregisterEventHandler(this);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        // Requests the code for the given number with country code "86".
        SMSSDK.getVerificationCode("86", phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        smsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Overrides dispatchMessage, so any message it receives counts as one one-second tick.
     */
    private Handler smsHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Decrements before checking. Starting at 60, the button shows 60 down to 1, and the
            // 60th tick reaches 0 and resets the button.
            countDownNum--;
            if (countDownNum == 0)
                resetVerifyText();
            else {
                doCountDown();
            }
        }
    };

    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            CommonUtil.showToast("成功了");
            // Reads the platform profile fields "uid", "name", "gender" and "iconurl".
            String openID = data.get("uid");
            String nickName = data.get("name");
            String gender = data.get("gender");
            String iconUrl = data.get("iconurl");
            CommonUtil.trackLogDebug("uid = " + openID);
            CommonUtil.trackLogDebug("name = " + nickName);
            CommonUtil.trackLogDebug("gender = " + gender);
            CommonUtil.trackLogDebug("iconurl = " + iconUrl);
            callParams.clear();
            callParams.put("account", openID);
            // QQ gives "qq"; any other loginType gives "wx".
            callParams.put("accountType", loginType == SOCIAL_LOGIN_QQ ? "qq" : "wx");
            callParams.put("nickName", nickName);
            // The value "女" maps to 0 and any other value maps to 1.
            callParams.put("gender", gender.equalsIgnoreCase("女") ? 0 : 1);
            callParams.put("avatar", iconUrl);
            callLoginAction();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            CommonUtil.showToast("失败：" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            CommonUtil.showToast("取消了");
        }
    };
}
