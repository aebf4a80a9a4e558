/*
 * Fills the three view fields of a NewsCategoryFragment from its inflated view tree, and nulls
 * them again on unbind. The constructor needs a source view that already holds these ids, and the
 * fields are null once unbind has run.
 */
package com.soltatra.hurecord.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;

public class NewsCategoryFragment_ViewBinding implements Unbinder {
  private NewsCategoryFragment target;

  @UiThread
  public NewsCategoryFragment_ViewBinding(NewsCategoryFragment target, View source) {
    this.target = target;

    // Throws when the id is missing from the source or the view has another type; the quoted text
    // names the field in that error.
    target.recyclerData = Utils.findRequiredViewAsType(source, R.id.recycler_data, "field 'recyclerData'", RecyclerView.class);
    target.layoutSwiperefresh = Utils.findRequiredViewAsType(source, R.id.layout_swiperefresh, "field 'layoutSwiperefresh'", SwipeRefreshLayout.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'parentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsCategoryFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The link to the fragment is dropped before its fields are cleared, so this binding no longer
    // holds the fragment.
    this.target = null;

    target.recyclerData = null;
    target.layoutSwiperefresh = null;
    target.parentLayout = null;
  }
}
