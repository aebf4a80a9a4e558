/*
 * Binds an UploadAudioActivity's views into its fields and sends clicks on six of them to the
 * activity's single onViewClicked handler; unbind undoes both. The one-argument constructor uses
 * the window's decor view as the root. The two-argument constructor then looks up each id under
 * that root. Views that get a listener are also kept in the view... fields, so unbind can detach
 * those listeners later. unbind may run only once per binding, because a second call throws.
 */
package com.soltatra.hurecord.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;

public class UploadAudioActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled in. unbind sets it to null, and that null is how a repeated unbind
   * is detected.
   */
  private UploadAudioActivity target;

  /**
   * Each of the six view... fields holds one clicked view, the same object stored in the matching
   * target field. They are kept here so unbind can still reach the views after it has nulled the
   * activity's fields.
   */
  private View view2131296363;

  private View view2131296604;

  private View view2131296408;

  private View view2131296409;

  private View view2131296390;

  private View view2131296386;

  @UiThread
  public UploadAudioActivity_ViewBinding(UploadAudioActivity target) {
    // Using the decor view lets every id in the activity's window be found without the caller
    // passing a root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadAudioActivity_ViewBinding(final UploadAudioActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source. The description names both the
    // field and the click method, so that error says what the view was needed for.
    view = Utils.findRequiredView(source, R.id.icon_back, "field 'iconBack' and method 'onViewClicked'");
    // castView checks the found view against ImageView and reports a wrong type under the field's
    // name.
    target.iconBack = Utils.castView(view, R.id.icon_back, "field 'iconBack'", ImageView.class);
    view2131296363 = view;
    // Every listener passes the clicked view itself, so onViewClicked has to tell the six views
    // apart by their ids.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_upload_confirm, "field 'tvUploadConfirm' and method 'onViewClicked'");
    target.tvUploadConfirm = Utils.castView(view, R.id.tv_upload_confirm, "field 'tvUploadConfirm'", TextView.class);
    view2131296604 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views that need no listener are looked up and cast in one step and are not kept in a view...
    // field.
    target.tvBgName = Utils.findRequiredViewAsType(source, R.id.tv_bg_name, "field 'tvBgName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_add_bg_music, "field 'layoutAddBgMusic' and method 'onViewClicked'");
    target.layoutAddBgMusic = Utils.castView(view, R.id.layout_add_bg_music, "field 'layoutAddBgMusic'", LinearLayout.class);
    view2131296408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.imgAudioThumb = Utils.findRequiredViewAsType(source, R.id.img_audio_thumb, "field 'imgAudioThumb'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_add_bg_thumb, "field 'layoutAddBgThumb' and method 'onViewClicked'");
    target.layoutAddBgThumb = Utils.castView(view, R.id.layout_add_bg_thumb, "field 'layoutAddBgThumb'", LinearLayout.class);
    view2131296409 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.etInputTitle = Utils.findRequiredViewAsType(source, R.id.et_input_title, "field 'etInputTitle'", EditText.class);
    target.layoutAddTitle = Utils.findRequiredViewAsType(source, R.id.layout_add_title, "field 'layoutAddTitle'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_status, "field 'imgStatus' and method 'onViewClicked'");
    target.imgStatus = Utils.castView(view, R.id.img_status, "field 'imgStatus'", ImageView.class);
    view2131296390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvRecordStatus = Utils.findRequiredViewAsType(source, R.id.tv_record_status, "field 'tvRecordStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_record, "field 'imgRecord' and method 'onViewClicked'");
    target.imgRecord = Utils.castView(view, R.id.img_record, "field 'imgRecord'", ImageView.class);
    view2131296386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvRecord = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tvRecord'", TextView.class);
    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadAudioActivity target = this.target;
    // A second unbind finds target already null and throws, instead of silently nulling fields
    // twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared first, so the null check above stops any later call.
    this.target = null;

    target.iconBack = null;
    target.tvUploadConfirm = null;
    target.tvBgName = null;
    target.layoutAddBgMusic = null;
    target.imgAudioThumb = null;
    target.layoutAddBgThumb = null;
    target.etInputTitle = null;
    target.layoutAddTitle = null;
    target.imgStatus = null;
    target.tvRecordStatus = null;
    target.imgRecord = null;
    target.tvRecord = null;
    target.layoutContainer = null;

    // Each anonymous listener captured the final target parameter. Setting the listeners to null
    // stops these views from keeping the activity reachable after unbind.
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
    view2131296604.setOnClickListener(null);
    view2131296604 = null;
    view2131296408.setOnClickListener(null);
    view2131296408 = null;
    view2131296409.setOnClickListener(null);
    view2131296409 = null;
    view2131296390.setOnClickListener(null);
    view2131296390 = null;
    view2131296386.setOnClickListener(null);
    view2131296386 = null;
  }
}
