/*
 * Connects ProfileActivity's six view fields to views found by id, with the window's decor view as
 * the default root. Four of them, the avatar, name row, gender row and save button, also get a
 * debouncing click listener that forwards to onViewClicked, which switches on the clicked view's
 * id. Those four views are held here as plain View references so unbind can detach their listeners
 * after the activity's fields are cleared; a second unbind throws.
 */
package com.soltatra.hurecord.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.widget.CommonProfileLayout;
import com.soltatra.hurecord.widget.CommonTitleLayout;

public class ProfileActivity_ViewBinding implements Unbinder {
    private ProfileActivity target;

    private View avatarClickView;
    private View userNameClickView;
    private View userSexClickView;
    private View saveClickView;

    @UiThread
    public ProfileActivity_ViewBinding(ProfileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
        this.target = target;
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", CommonTitleLayout.class);
        // The view is looked up once as a plain View and then cast, because the listener goes on
        // the untyped view while the field needs the typed one; the description names both field
        // and method in the error raised when the id is missing.
        View imgAvatar = Utils.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar' and method 'onViewClicked'");
        target.imgAvatar = Utils.castView(imgAvatar, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
        avatarClickView = imgAvatar;
        // The ButterKnife debouncing listener drops extra clicks that arrive before the previous
        // one has been handled, so a quick double tap runs onViewClicked once.
        imgAvatar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        View layoutUserName = Utils.findRequiredView(source, R.id.layout_user_name, "field 'layoutUserName' and method 'onViewClicked'");
        target.layoutUserName = Utils.castView(layoutUserName, R.id.layout_user_name, "field 'layoutUserName'", CommonProfileLayout.class);
        userNameClickView= layoutUserName;
        layoutUserName.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        View layoutUserSex = Utils.findRequiredView(source, R.id.layout_user_sex, "field 'layoutUserSex' and method 'onViewClicked'");
        target.layoutUserSex = Utils.castView(layoutUserSex, R.id.layout_user_sex, "field 'layoutUserSex'", CommonProfileLayout.class);
        userSexClickView = layoutUserSex;
        layoutUserSex.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        View tvSave = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onViewClicked'");
        target.tvSave = Utils.castView(tvSave, R.id.tv_save, "field 'tvSave'", TextView.class);
        saveClickView = tvSave;
        tvSave.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // layoutContainer has no click handler, so one typed lookup is enough.
        target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The binding's own reference goes first, then each activity field.
        this.target = null;
        target.layoutTitle = null;
        target.imgAvatar = null;
        target.layoutUserName = null;
        target.layoutUserSex = null;
        target.tvSave = null;
        target.layoutContainer = null;
        // Listeners are removed from the kept views because each one holds the activity; the
        // references are dropped after that.
        avatarClickView.setOnClickListener(null);
        avatarClickView = null;
        userNameClickView.setOnClickListener(null);
        userNameClickView = null;
        userSexClickView.setOnClickListener(null);
        userSexClickView = null;
        saveClickView.setOnClickListener(null);
        saveClickView = null;
    }
}
