package com.soltatra.hurecord.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatra.hurecord.R;

/**
 * Title bar of the inner screens: a back arrow on the left that finishes the host Activity and
 * the title in the middle, taken from android:text in the layout.
 */
public class CommonTitleLayout extends RelativeLayout {
    private TextView tvTitle;

    public CommonTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_common_title, this, true);
        tvTitle = findViewById(R.id.tv_common_title);
        ImageView imgBack = findViewById(R.id.img_common_back);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();
        if (title != null) {
            tvTitle.setText(title);
        }

        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Views inflated by AppCompat may get a wrapped context, so the wrappers are unwrapped until
     * the Activity.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
