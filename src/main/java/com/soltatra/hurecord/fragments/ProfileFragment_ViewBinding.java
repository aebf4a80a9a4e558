/*
 * Connects ProfileFragment's annotated fields and its click handler to the inflated layout. The
 * constructor looks up each id in source through Butterknife's Utils, which throws with the given
 * description when a required view is missing or has the wrong type. It writes each view into the
 * fragment's matching field. For the six clickable views it also keeps its own reference and
 * installs a listener that forwards to onViewClicked. unbind reverses all of this once; a second
 * call throws.
 */
package com.soltatra.hurecord.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set until unbind; null marks the bindings as cleared.
   */
  private ProfileFragment target;

  /**
   * These are kept apart from the fragment's fields because unbind nulls those fields before it
   * removes the listeners, and it needs these references to reach the views.
   */
  private View clickImgChange;
  private View clickLayoutProfile;
  private View clickLayoutFavList;
  private View clickLayoutFocusList;
  private View clickLayoutUploadList;
  private View clickLayoutSetting;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // The description string is only used in the exception message when the lookup or the cast
    // fails.
    view = Utils.findRequiredView(source, R.id.img_change, "field 'imgChange' and method 'onViewClicked'");
    target.imgChange = Utils.castView(view, R.id.img_change, "field 'imgChange'", ImageView.class);
    clickImgChange = view;
    // Butterknife's debouncing listener drops further clicks that arrive before the current one
    // has finished being posted, then forwards the clicked view so onViewClicked can switch on its
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views with no click handler are looked up and cast in one step, and no reference to them is
    // kept here.
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", RelativeLayout.class);
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
    target.imgSex = Utils.findRequiredViewAsType(source, R.id.img_sex, "field 'imgSex'", ImageView.class);
    target.layoutAvatar = Utils.findRequiredViewAsType(source, R.id.layout_avatar, "field 'layoutAvatar'", RelativeLayout.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvFavNum = Utils.findRequiredViewAsType(source, R.id.tv_fav_num, "field 'tvFavNum'", TextView.class);
    target.tvFocusNum = Utils.findRequiredViewAsType(source, R.id.tv_focus_num, "field 'tvFocusNum'", TextView.class);
    target.tvFansNum = Utils.findRequiredViewAsType(source, R.id.tv_fans_num, "field 'tvFansNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_profile, "field 'layoutProfile' and method 'onViewClicked'");
    target.layoutProfile = Utils.castView(view, R.id.layout_profile, "field 'layoutProfile'", RelativeLayout.class);
    clickLayoutProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_fav_list, "field 'layoutFavList' and method 'onViewClicked'");
    target.layoutFavList = Utils.castView(view, R.id.layout_fav_list, "field 'layoutFavList'", LinearLayout.class);
    clickLayoutFavList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_focus_list, "field 'layoutFocusList' and method 'onViewClicked'");
    target.layoutFocusList = Utils.castView(view, R.id.layout_focus_list, "field 'layoutFocusList'", LinearLayout.class);
    clickLayoutFocusList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_upload_list, "field 'layoutUploadList' and method 'onViewClicked'");
    target.layoutUploadList = Utils.castView(view, R.id.layout_upload_list, "field 'layoutUploadList'", LinearLayout.class);
    clickLayoutUploadList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting, "field 'layoutSetting' and method 'onViewClicked'");
    target.layoutSetting = Utils.castView(view, R.id.layout_setting, "field 'layoutSetting'", LinearLayout.class);
    clickLayoutSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // A repeated unbind is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgChange = null;
    target.layoutTop = null;
    target.imgAvatar = null;
    target.imgSex = null;
    target.layoutAvatar = null;
    target.tvUserName = null;
    target.tvFavNum = null;
    target.tvFocusNum = null;
    target.tvFansNum = null;
    target.layoutProfile = null;
    target.layoutFavList = null;
    target.layoutFocusList = null;
    target.layoutUploadList = null;
    target.layoutSetting = null;

    // Each anonymous listener captures the fragment, so clearing the listeners stops the views
    // from keeping the fragment reachable after unbind.
    clickImgChange.setOnClickListener(null);
    clickImgChange = null;
    clickLayoutProfile.setOnClickListener(null);
    clickLayoutProfile = null;
    clickLayoutFavList.setOnClickListener(null);
    clickLayoutFavList = null;
    clickLayoutFocusList.setOnClickListener(null);
    clickLayoutFocusList = null;
    clickLayoutUploadList.setOnClickListener(null);
    clickLayoutUploadList = null;
    clickLayoutSetting.setOnClickListener(null);
    clickLayoutSetting = null;
  }
}
