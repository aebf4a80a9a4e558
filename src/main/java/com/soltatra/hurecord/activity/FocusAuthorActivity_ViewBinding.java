/*
 * Binds recycler_data from the layout to the activity's recyclerData field, and clears it on
 * unbind.
 */
package com.soltatra.hurecord.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;

public class FocusAuthorActivity_ViewBinding implements Unbinder {
  private FocusAuthorActivity target;

  @UiThread
  public FocusAuthorActivity_ViewBinding(FocusAuthorActivity target) {
    // Uses the window's decor view as the root for looking up views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FocusAuthorActivity_ViewBinding(FocusAuthorActivity target, View source) {
    this.target = target;

    target.recyclerData = Utils.findRequiredViewAsType(source, R.id.recycler_data, "field 'recyclerData'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FocusAuthorActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerData = null;
  }
}
