/*
 * Connects PostedAudioActivity's two view fields to views found by id, with the window's decor
 * view as the root when none is given, and clears them on unbind. A missing or wrongly typed view
 * fails at binding time with a message naming the field.
 */
package com.soltatra.hurecord.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltatra.hurecord.R;

public class PostedAudioActivity_ViewBinding implements Unbinder {

    private PostedAudioActivity target;

    @UiThread
    public PostedAudioActivity_ViewBinding(PostedAudioActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PostedAudioActivity_ViewBinding(PostedAudioActivity target, View source) {
        this.target = target;
        target.recyclerData = Utils.findRequiredViewAsType(source, R.id.recycler_data, "field 'recyclerData'", RecyclerView.class);
        target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PostedAudioActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The activity reference is dropped first, so a second unbind call hits the
        // already-cleared check and throws.
        this.target = null;
        target.recyclerData = null;
        target.layoutContainer = null;
    }
}
