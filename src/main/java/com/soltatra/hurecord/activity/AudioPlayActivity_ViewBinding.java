/*
 * Wires the audio play screen's views into an AudioPlayActivity. The constructor looks up each
 * view by id under a root view and stores it in the activity's fields. It also attaches a click
 * listener to eight of those views, and all eight forward to the activity's single
 * onViewClicked(View) handler. Those eight clickable views are also kept in this binder's own
 * fields so that unbind can detach their listeners later. The binder must be built once the layout
 * is in place and unbound at most once, since a second unbind throws. After unbind the activity's
 * view fields are null, so the activity must not touch them.
 */
package com.soltatra.hurecord.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;

public class AudioPlayActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets this to null, which is how a repeated unbind
   * is detected.
   */
  private AudioPlayActivity target;

  /**
   * Each of these view fields keeps one clickable view only so that unbind can remove its
   * listener; everything else reaches the views through the target's fields.
   */
  private View view2131296363;

  private View view2131296383;

  private View view2131296384;

  private View view2131296379;

  private View view2131296580;

  private View view2131296405;

  private View view2131296407;

  private View view2131296406;

  /**
   * Uses the activity window's decor view as the search root, so every id below must already be in
   * the window's current hierarchy.
   */
  @UiThread
  public AudioPlayActivity_ViewBinding(AudioPlayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in the order written; a missing id or a view of the wrong type makes the Utils
   * call throw with the description string naming the field, and binding stops at that view.
   */
  @UiThread
  public AudioPlayActivity_ViewBinding(final AudioPlayActivity target, View source) {
    this.target = target;

    View view;
    target.imgThumb = Utils.findRequiredViewAsType(source, R.id.img_thumb, "field 'imgThumb'", ImageView.class);
    // For a clickable view the view is found once, cast into the activity field, kept in a binder
    // field and then given its listener; the description names both the field and the handler for
    // error messages.
    view = Utils.findRequiredView(source, R.id.icon_back, "field 'iconBack' and method 'onViewClicked'");
    target.iconBack = Utils.castView(view, R.id.icon_back, "field 'iconBack'", ImageView.class);
    view2131296363 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's reset has
    // run on the main thread; the tapped view is passed on so the shared handler can tell the
    // eight views apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click handler are only stored in the activity, because unbind has no listener
    // to detach from them.
    target.progressHorizontal = Utils.findRequiredViewAsType(source, R.id.progress_horizontal, "field 'progressHorizontal'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.img_play_stauts, "field 'imgPlayStauts' and method 'onViewClicked'");
    target.imgPlayStauts = Utils.castView(view, R.id.img_play_stauts, "field 'imgPlayStauts'", ImageView.class);
    view2131296383 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_pre_audio, "field 'imgPreAudio' and method 'onViewClicked'");
    target.imgPreAudio = Utils.castView(view, R.id.img_pre_audio, "field 'imgPreAudio'", ImageView.class);
    view2131296384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_next_audio, "field 'imgNextAudio' and method 'onViewClicked'");
    target.imgNextAudio = Utils.castView(view, R.id.img_next_audio, "field 'imgNextAudio'", ImageView.class);
    view2131296379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgAuthor = Utils.findRequiredViewAsType(source, R.id.img_author, "field 'imgAuthor'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_focus_status, "field 'tvFocusStatus' and method 'onViewClicked'");
    target.tvFocusStatus = Utils.castView(view, R.id.tv_focus_status, "field 'tvFocusStatus'", TextView.class);
    view2131296580 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvLaudNum = Utils.findRequiredViewAsType(source, R.id.tv_laud_num, "field 'tvLaudNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_action_laud, "field 'layoutActionLaud' and method 'onViewClicked'");
    target.layoutActionLaud = Utils.castView(view, R.id.layout_action_laud, "field 'layoutActionLaud'", LinearLayout.class);
    view2131296405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_action_share_wx, "field 'layoutActionShareWx' and method 'onViewClicked'");
    target.layoutActionShareWx = Utils.castView(view, R.id.layout_action_share_wx, "field 'layoutActionShareWx'", LinearLayout.class);
    view2131296407 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_action_share_timeline, "field 'layoutActionShareTimeline' and method 'onViewClicked'");
    target.layoutActionShareTimeline = Utils.castView(view, R.id.layout_action_share_timeline, "field 'layoutActionShareTimeline'", LinearLayout.class);
    view2131296406 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgNextThumb = Utils.findRequiredViewAsType(source, R.id.img_next_thumb, "field 'imgNextThumb'", ImageView.class);
    target.tvNextTitle = Utils.findRequiredViewAsType(source, R.id.tv_next_title, "field 'tvNextTitle'", TextView.class);
    target.tvNextDate = Utils.findRequiredViewAsType(source, R.id.tv_next_date, "field 'tvNextDate'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.layoutNextContent = Utils.findRequiredViewAsType(source, R.id.layout_next_content, "field 'layoutNextContent'", RelativeLayout.class);
  }

  /**
   * Clears the bindings exactly once; the null check on target makes a second call throw
   * IllegalStateException instead of repeating the work.
   */
  @Override
  @CallSuper
  public void unbind() {
    AudioPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the views; any use of these fields
    // after unbind finds null.
    target.imgThumb = null;
    target.iconBack = null;
    target.progressHorizontal = null;
    target.imgPlayStauts = null;
    target.imgPreAudio = null;
    target.imgNextAudio = null;
    target.imgAuthor = null;
    target.tvFocusStatus = null;
    target.tvName = null;
    target.tvLaudNum = null;
    target.layoutActionLaud = null;
    target.layoutActionShareWx = null;
    target.layoutActionShareTimeline = null;
    target.imgNextThumb = null;
    target.tvNextTitle = null;
    target.tvNextDate = null;
    target.tvTitle = null;
    target.tvProgress = null;
    target.tvDuration = null;
    target.layoutNextContent = null;

    // Removing each listener drops the view's reference to the anonymous listener, which holds the
    // activity, before the binder's own reference to the view is cleared.
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
    view2131296383.setOnClickListener(null);
    view2131296383 = null;
    view2131296384.setOnClickListener(null);
    view2131296384 = null;
    view2131296379.setOnClickListener(null);
    view2131296379 = null;
    view2131296580.setOnClickListener(null);
    view2131296580 = null;
    view2131296405.setOnClickListener(null);
    view2131296405 = null;
    view2131296407.setOnClickListener(null);
    view2131296407 = null;
    view2131296406.setOnClickListener(null);
    view2131296406 = null;
  }
}
