/*
 * Bottom popup with two rows for choosing male or female. A tap reports true for male or false for
 * female to the host Activity and then closes the menu. doShow dims the host window while the menu
 * is open and restores it on dismissal.
 */
package com.soltatra.hurecord.popwin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.listener.SelectSexListener;

public class SexSelectMenuPopwindow extends PopupWindow {

    // 底部菜单
    private View mMenuView;

    private LinearLayout sex_user_male,sex_user_female;

    private SelectSexListener mListener;

    public  SexSelectMenuPopwindow(Activity mctx) {
        super(mctx);

        // The host Activity must implement SelectSexListener; otherwise this cast throws
        // ClassCastException as soon as the popup is built.
        mListener = (SelectSexListener)mctx;

        LayoutInflater inflater = (LayoutInflater) mctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.sex_select_menu_layout, null);

        sex_user_male = mMenuView.findViewById(R.id.sex_user_male);
        sex_user_female = mMenuView.findViewById(R.id.sex_user_female);

        sex_user_male.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener is called before dismiss(), so it runs while the popup is still
                // showing.
                mListener.selectUserSex(true);
                dismiss();

            }
        });

        sex_user_female.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mListener.selectUserSex(false);
                dismiss();
            }
        });

        // Two rows of pic_menu_hgt plus 2 pixels each, with no extra padding: a 48px dimension
        // gives 100px.
        int rowHeight = mctx.getResources().getDimensionPixelSize(R.dimen.pic_menu_hgt) + 2;

        int totalheight = rowHeight * 2 ;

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

    public void doShow(final Activity mCtx,final ViewGroup root){

        // Restores full window alpha on every dismissal, undoing the 0.5 dim applied after
        // showAtLocation.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mCtx.getWindow().getAttributes();
                lp.alpha = 1f;
                mCtx.getWindow().setAttributes(lp);
            }
        });
        // Anchored to the bottom of root's window with no offset.
        this.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = mCtx.getWindow().getAttributes();
        // 当弹出Popupwindow时，背景变半透明
        lp.alpha = 0.5f;
        mCtx.getWindow().setAttributes(lp);
    }
}
