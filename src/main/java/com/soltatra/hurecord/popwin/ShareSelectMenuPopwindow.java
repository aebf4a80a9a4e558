/*
 * Bottom share popup with a WeChat chat row and an optional WeChat timeline row. A tap checks
 * WechatShareUtils.isWeixinAvilible, passes the caller's shareType unchanged to a ShareListener,
 * and closes the menu. The waitShare flag links the row handlers to doShow's dismiss handler, so
 * dismissListener hears about a dismissal only if no share was started. The two constructors
 * differ only in where the ShareListener comes from.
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
import com.soltatra.hurecord.listener.ShareListener;
import com.soltatra.hurecord.utils.WechatShareUtils;

public class ShareSelectMenuPopwindow extends PopupWindow {

    // 底部菜单
    private View mMenuView;
    private LinearLayout layout_share_wx, layout_share_wx_timeline;
    /**
     * Becomes true once a share call is made and is never reset, so later dismissals of this same
     * instance also skip dismissListener.
     */
    private boolean waitShare = false;

    public ShareSelectMenuPopwindow(final Activity context, int shareType, boolean showWxTimeline) {
        super(context);

        // This constructor needs the Activity itself to implement ShareListener; otherwise the
        // cast fails with ClassCastException.
        ShareListener listener = (ShareListener) context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.layout_share, null);
        layout_share_wx = mMenuView.findViewById(R.id.layout_share_wx);
        layout_share_wx_timeline = mMenuView.findViewById(R.id.layout_share_wx_timeline);

        // Hiding the timeline row does not change the popup height, which comes from hgt_share_pop
        // either way.
        layout_share_wx_timeline.setVisibility(showWxTimeline ? View.VISIBLE : View.GONE);
        layout_share_wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the check fails, no share is made and waitShare stays false, so the dismiss
                // below still notifies dismissListener.
                if (WechatShareUtils.isWeixinAvilible(context)) {
                    waitShare = true;
                    listener.shareToWX(shareType);
                }
                dismiss();

            }
        });

        layout_share_wx_timeline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WechatShareUtils.isWeixinAvilible(context)) {
                    waitShare = true;
                    listener.shareToWXTimeline(shareType);
                }
                dismiss();
            }
        });

        int height = context.getResources().getDimensionPixelSize(R.dimen.hgt_share_pop);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(height);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Builds the same menu, but the listener is passed in, so the Activity need not implement
     * ShareListener.
     */
    public ShareSelectMenuPopwindow(final Activity context, final ShareListener listener, int shareType, boolean showWxTimeline) {
        super(context);


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.layout_share, null);
        layout_share_wx = mMenuView.findViewById(R.id.layout_share_wx);
        layout_share_wx_timeline = mMenuView.findViewById(R.id.layout_share_wx_timeline);

        layout_share_wx_timeline.setVisibility(showWxTimeline ? View.VISIBLE : View.GONE);
        layout_share_wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (WechatShareUtils.isWeixinAvilible(context)) {
                    waitShare = true;
                    listener.shareToWX(shareType);
                }
                dismiss();

            }
        });

        layout_share_wx_timeline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WechatShareUtils.isWeixinAvilible(context)) {
                    waitShare = true;
                    listener.shareToWXTimeline(shareType);
                }
                dismiss();
            }
        });

        int height = context.getResources().getDimensionPixelSize(R.dimen.hgt_share_pop);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(height);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    public void doShow(final Activity mCtx, final ViewGroup root) {
        // The listener is registered here rather than in a constructor, and it undoes the dim on
        // every dismissal. It replaces any OnDismissListener set before doShow.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mCtx.getWindow().getAttributes();
                lp.alpha = 1f;
                mCtx.getWindow().setAttributes(lp);
                // 未触发分享就关闭时通知监听者
                if (!waitShare && dismissListener != null) {
                    dismissListener.onPopWindowDismiss();
                }
            }
        });

        // The host window is dimmed to half alpha only after the popup is shown.
        this.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = mCtx.getWindow().getAttributes();
        lp.alpha = 0.5f;
        mCtx.getWindow().setAttributes(lp);
    }

    private IDismissListener dismissListener;
    /**
     * Can be set before or after doShow, since the field is read at dismissal time; null means no
     * one is told.
     */
    public void setDismissListener(IDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    /**
     * Callback fired when the popup closes without a share being started.
     */
    public interface IDismissListener{
        void onPopWindowDismiss();
    }
}
