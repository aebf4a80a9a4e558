/*
 * Shows the signed-in user's avatar, nickname, praise, fan and following counts and a gender icon,
 * or a logged-out placeholder, and sends taps on its rows to other pages. onResume chooses the
 * data source. If a login exists but the shared CommonData.mUserInfo is still null, it fetches the
 * user detail over Retrofit, stores it in CommonData and in the "avatarurl" preference, and then
 * calls refreshUI. Otherwise it redraws at once from the cached info. Taps reach onViewClicked
 * through the listeners that ProfileFragment_ViewBinding installs on six views.
 */
package com.soltatra.hurecord.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.activity.ZHBaseFragment;
import com.soltatra.hurecord.data.BaseFragmentObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.pojo.UserDetail;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.GlideLoadUtil;
import com.soltatra.hurecord.utils.SPUtil;
import com.soltatra.hurecord.utils.StringUtil;

public class ProfileFragment extends ZHBaseFragment {
   /**
    * These fields are not private so ProfileFragment_ViewBinding can assign them directly. They
    * are null until that binding runs, and null again after its unbind.
    */
   @BindView(R.id.img_change)
    ImageView imgChange;
    @BindView(R.id.layout_top)
    RelativeLayout layoutTop;
    @BindView(R.id.img_avatar)
    ImageView imgAvatar;
    @BindView(R.id.img_sex)
    ImageView imgSex;
    @BindView(R.id.layout_avatar)
    RelativeLayout layoutAvatar;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_fav_num)
    TextView tvFavNum;
    @BindView(R.id.tv_focus_num)
    TextView tvFocusNum;
    @BindView(R.id.tv_fans_num)
    TextView tvFansNum;
    @BindView(R.id.layout_profile)
    RelativeLayout layoutProfile;
    @BindView(R.id.layout_fav_list)
    LinearLayout layoutFavList;
    @BindView(R.id.layout_focus_list)
    LinearLayout layoutFocusList;
    @BindView(R.id.layout_upload_list)
    LinearLayout layoutUploadList;
    @BindView(R.id.layout_setting)
    LinearLayout layoutSetting;



    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void initViews(View rootView) {

    }

    /**
     * Dispatches on the clicked view's id. Every case except settings checks
     * CommonData.userLogined() and opens the login page when no user is signed in; the early
     * returns in those branches end the method just as break would.
     */
    @OnClick({R.id.img_change, R.id.layout_fav_list, R.id.layout_focus_list, R.id.layout_upload_list, R.id.layout_setting, R.id.layout_profile})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The change icon and the profile header behave identically: they open the profile
            // page when logged in.
            case R.id.img_change:
                if(CommonData.userLogined()) {
                    RouterPath.GoToActivity(RouterPath.Page_PROFILE);
                }else{
                    RouterPath.GoToActivity(RouterPath.Page_LOGIN);
                    return;
                }
                break;
            case R.id.layout_profile:{
                if(CommonData.userLogined()) {
                    RouterPath.GoToActivity(RouterPath.Page_PROFILE);
                }else{
                    RouterPath.GoToActivity(RouterPath.Page_LOGIN);
                    return;
                }
                break;
            }
            case R.id.layout_fav_list:
                if(!CommonData.userLogined()){
                    RouterPath.GoToActivity(RouterPath.Page_LOGIN);
                    return;
                }
                break;
            case R.id.layout_focus_list:
                if(CommonData.userLogined()) {
                    RouterPath.GoToActivity(RouterPath.Page_FOCUSAUTHOR);
                }else{
                    RouterPath.GoToActivity(RouterPath.Page_LOGIN);
                    return;
                }
                break;
            case R.id.layout_upload_list:
                if(CommonData.userLogined()) {
                    RouterPath.GoToActivity(RouterPath.Page_POSTAUDIOS);
                }else{
                    RouterPath.GoToActivity(RouterPath.Page_LOGIN);
                    return;
                }
                break;
            // Settings is the only target that opens without a login check.
            case R.id.layout_setting:
                RouterPath.GoToActivity(RouterPath.Page_SETTING);
                break;
        }
    }

    /**
     * When a login exists this reads CommonData.mUserInfo without a null check, so it relies on
     * onResume reaching this call only after mUserInfo has been filled, either from the cache or
     * by the fetch.
     */
    private void refreshUI(){
        if(CommonData.userLogined()) {
            GlideLoadUtil.getInstance().loadCircle(this, CommonData.mUserInfo.getAvatar(), imgAvatar);
            tvUserName.setText(CommonData.mUserInfo.getNickName());
            tvFavNum.setText(StringUtil.CpStrIntPara(R.string.str_got_laud_num, CommonData.mUserInfo.getLaudedNum()));
            tvFansNum.setText(StringUtil.CpStrIntPara(R.string.str_got_focus_num, CommonData.mUserInfo.getFocusNum()));
            tvFocusNum.setText(StringUtil.CpStrIntPara(R.string.str_focus_num, CommonData.mUserInfo.getFocusingNum()));
            // Only a gender value of exactly 1 sets the activated state; any other value leaves
            // the icon unactivated, and the drawable's state list picks the image.
            imgSex.setActivated(CommonData.mUserInfo.getGenderMen()==1);
            imgSex.setVisibility(View.VISIBLE);
        }else{
            // Every bound view is reset explicitly, so a previous user's name, counts and avatar
            // do not stay on screen after logout.
            tvUserName.setText(R.string.str_login_no);
            tvFavNum.setText("");
            tvFansNum.setText("");
            tvFocusNum.setText("");
            imgAvatar.setImageResource(R.drawable.icon_default_avatar);
            imgSex.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs only for a logged-in user with no cached detail. A logged-out user, or a
        // cache that is already filled, goes straight to refreshUI.
        if(CommonData.userLogined() && CommonData.mUserInfo==null){
            RetrofitConfig.createService().fetchUserDetailInfo().compose(RxJavaAction.setThread()).subscribe(new BaseFragmentObserver<UserDetail>(this,false,true)  {

                @Override
                protected void onSuccess(RspData<UserDetail> data) {
                    CommonData.mUserInfo = data.data;
                    // The avatar URL is also persisted under the "avatarurl" key, separately from
                    // the in-memory user info.
                    SPUtil.getInstance().setValue("avatarurl",CommonData.mUserInfo.getAvatar());
                    refreshUI();
                }

                @Override
                protected void onFailAction() {
                    super.onFailAction();
                }
            });
        }else{
            refreshUI();
        }
    }
}
