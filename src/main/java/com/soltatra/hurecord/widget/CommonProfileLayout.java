package com.soltatra.hurecord.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltatra.hurecord.R;

/**
 * One row of the profile editor: the label on the left (android:text in the layout) and the
 * current value on the right, set with setContent. The row itself takes the clicks.
 */
public class CommonProfileLayout extends LinearLayout {
    private TextView tvLabel;
    private TextView tvContent;

    public CommonProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_common_profile, this, true);
        tvLabel = findViewById(R.id.tv_common_profile_label);
        tvContent = findViewById(R.id.tv_common_profile_content);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        if (label != null) {
            tvLabel.setText(label);
        }
    }

    public void setContent(int resId) {
        tvContent.setText(resId);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }
}
