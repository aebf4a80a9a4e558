/*
 * Binds MainActivity's views and click handlers for ButterKnife. The constructor looks up each
 * required view in the source view, stores it in the activity's fields, and routes clicks from the
 * record button and the four tab views to onViewClicked through debouncing listeners. It keeps its
 * own references to those clicked views so unbind can detach their listeners; unbind clears the
 * activity's fields and may run only once.
 */
package com.soltatra.hurecord.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;

/**
 * Holds the target until unbind; a null target marks the bindings as already cleared.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View layoutAudioView;

  private View layoutMainView;

  private View layoutFocusView;

  private View layoutHistoryView;

  private View layoutProfileView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Binds against the window's decor view, so the activity's layout must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw when a view id is missing or of the wrong type; the string
    // names the field or method in that error.
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_audio, "field 'layoutAudio' and method 'onViewClicked'");
    target.layoutAudio = Utils.castView(view, R.id.layout_audio, "field 'layoutAudio'", LinearLayout.class);
    layoutAudioView = view;
    // The debouncing listener ignores further clicks until the main thread has run its posted
    // reset, so a rapid double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.bottomNav = Utils.findRequiredViewAsType(source, R.id.bottom_nav, "field 'bottomNav'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_main, "method 'onViewClicked'");
    layoutMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_focus, "method 'onViewClicked'");
    layoutFocusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_history, "method 'onViewClicked'");
    layoutHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_profile, "method 'onViewClicked'");
    layoutProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The list order here fixes the tab indices used by selectFragment: main, focus, history,
    // profile.
    target.layoutTabs = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layoutTabs'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.layout_focus, "field 'layoutTabs'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.layout_history, "field 'layoutTabs'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.layout_profile, "field 'layoutTabs'", LinearLayout.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentContainer = null;
    target.layoutAudio = null;
    target.bottomNav = null;
    target.layoutTabs = null;

    // Listeners are removed through the views stored here, since the tab views have no single
    // fields on the activity and layoutTabs was just cleared.
    layoutAudioView.setOnClickListener(null);
    layoutAudioView = null;
    layoutMainView.setOnClickListener(null);
    layoutMainView = null;
    layoutFocusView.setOnClickListener(null);
    layoutFocusView = null;
    layoutHistoryView.setOnClickListener(null);
    layoutHistoryView = null;
    layoutProfileView.setOnClickListener(null);
    layoutProfileView = null;
  }
}
