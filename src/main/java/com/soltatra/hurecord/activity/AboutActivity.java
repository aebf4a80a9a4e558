/*
 * Screen reached through the about route that shows the version name followed by device details in
 * tv_version.
 */
package com.soltatra.hurecord.activity;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.StringUtil;

@Route(path = RouterPath.Page_ABOUT)
public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.layout_container)
    RelativeLayout layoutContainer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews() {
        // The combined version string is substituted into str_about_version.
        tvVersion.setText(StringUtil.CpStrStrPara(R.string.str_about_version,getVersionStr()));
    }

    public String getVersionStr(){
        return CommonUtil.getVersionName()+tryToGetPhoneInfo();
    }

    /**
     * Builds "(" + brand + system version + ")" with no separator between brand and version. Any
     * exception gives an empty string, so the version name still shows on its own.
     */
    private String tryToGetPhoneInfo(){
        try {
            return "("+CommonUtil.getDeviceBrand() + CommonUtil.getSystemVersion()+")" ;
        } catch (Exception e) {
            return "";
        }
    }
}
