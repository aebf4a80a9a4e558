/*
 * Binds HomeFragment's four views and sends clicks on the avatar and play views to onViewClicked.
 * The two clickable views are kept in fields so unbind can remove their listeners.
 */
package com.soltatra.hurecord.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.widget.VoisePlayingIcon;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Avatar view, held only so unbind can detach its listener.
   */
  private View view2131296370;

  /**
   * Play icon view, held for the same reason.
   */
  private View view2131296381;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.tab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tab'", TabLayout.class);
    // Found and cast in two steps because the same view also gets a click listener.
    view = Utils.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar' and method 'onViewClicked'");
    target.imgAvatar = Utils.castView(view, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
    view2131296370 = view;
    // The debouncing listener drops repeat clicks that come in quick succession before calling
    // through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_play, "field 'imgPlay' and method 'onViewClicked'");
    target.imgPlay = Utils.castView(view, R.id.img_play, "field 'imgPlay'", VoisePlayingIcon.class);
    view2131296381 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab = null;
    target.imgAvatar = null;
    target.imgPlay = null;
    target.pager = null;

    // Listeners are removed so the views no longer call into the fragment after unbind.
    view2131296370.setOnClickListener(null);
    view2131296370 = null;
    view2131296381.setOnClickListener(null);
    view2131296381 = null;
  }
}
