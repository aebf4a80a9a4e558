/*
 * Binds the author detail screen's views into an AuthorDetailActivity and routes taps on the focus
 * button to the activity's no-argument onViewClicked handler. The constructor fills seven activity
 * fields from the root view's hierarchy. It also keeps the one clickable view so that unbind can
 * remove its listener. unbind must run at most once: it clears the activity's fields and the
 * listener, and a second call throws IllegalStateException.
 */
package com.soltatra.hurecord.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;

public class AuthorDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AuthorDetailActivity target;

  private View view2131296580;

  /**
   * Searches the window's decor view, so the activity's layout must already be set.
   */
  @UiThread
  public AuthorDetailActivity_ViewBinding(AuthorDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthorDetailActivity_ViewBinding(final AuthorDetailActivity target, View source) {
    this.target = target;

    View view;
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserSocial = Utils.findRequiredViewAsType(source, R.id.tv_user_social, "field 'tvUserSocial'", TextView.class);
    // A missing id or a view of the wrong type makes binding throw with the description naming the
    // field.
    view = Utils.findRequiredView(source, R.id.tv_focus_status, "field 'tvFocusStatus' and method 'onViewClicked'");
    target.tvFocusStatus = Utils.castView(view, R.id.tv_focus_status, "field 'tvFocusStatus'", TextView.class);
    view2131296580 = view;
    // The tapped view is not passed on because the handler takes no arguments; rapid repeat taps
    // are debounced before reaching it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.layoutAppbar = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'layoutAppbar'", AppBarLayout.class);
    target.recyclerData = Utils.findRequiredViewAsType(source, R.id.recycler_data, "field 'recyclerData'", RecyclerView.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthorDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgAvatar = null;
    target.tvUserName = null;
    target.tvUserSocial = null;
    target.tvFocusStatus = null;
    target.layoutAppbar = null;
    target.recyclerData = null;
    target.mainContent = null;

    // Removing the listener drops the view's reference to the activity held by the anonymous
    // listener.
    view2131296580.setOnClickListener(null);
    view2131296580 = null;
  }
}
