/*
 * Binds the two input fields and the four clickable views of the login layout to the activity.
 * Each clickable view gets a debouncing click listener that forwards to onViewClicked. The
 * clickable views are also kept in their own fields, so unbind can remove their listeners after
 * clearing the activity's fields.
 */
package com.soltatra.hurecord.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept separately so unbind can still reach the view after target.tvFetchCode is set to null.
   */
  private View tvFetchCodeView;

  private View imgQqLoginView;

  private View imgWxLoginView;

  private View tvLoginView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    target.etUserPhone = Utils.findRequiredViewAsType(source, R.id.et_user_phone, "field 'etUserPhone'", EditText.class);
    target.etUserCode = Utils.findRequiredViewAsType(source, R.id.et_user_code, "field 'etUserCode'", EditText.class);
    View view;
    // The description names both the field and the click method that depend on this view. castView
    // then checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_fetch_code, "field 'tvFetchCode' and method 'onViewClicked'");
    target.tvFetchCode = Utils.castView(view, R.id.tv_fetch_code, "field 'tvFetchCode'", TextView.class);
    tvFetchCodeView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before passing the view on to
    // onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_qq_login, "field 'imgQqLogin' and method 'onViewClicked'");
    target.imgQqLogin = Utils.castView(view, R.id.img_qq_login, "field 'imgQqLogin'", ImageView.class);
    imgQqLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_wx_login, "field 'imgWxLogin' and method 'onViewClicked'");
    target.imgWxLogin = Utils.castView(view, R.id.img_wx_login, "field 'imgWxLogin'", ImageView.class);
    imgWxLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onViewClicked'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserPhone = null;
    target.etUserCode = null;
    target.tvFetchCode = null;
    target.imgQqLogin = null;
    target.imgWxLogin = null;
    target.tvLogin = null;

    // Removing the listeners stops these views from calling back into the activity after unbind.
    tvFetchCodeView.setOnClickListener(null);
    tvFetchCodeView = null;
    imgQqLoginView.setOnClickListener(null);
    imgQqLoginView = null;
    imgWxLoginView.setOnClickListener(null);
    imgWxLoginView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
  }
}
