package com.soltatra.hurecord.activity;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of every screen. onCreate sets the layout of getLayoutId, binds the ButterKnife views,
 * injects the ARouter extras (@Autowired) and registers with EventBus when the class has
 * @Subscribe methods, then calls initViews.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Shared request parameters; callers clear it before each request.
     */
    public HashMap<String, Object> callParams = new HashMap<>();
    /**
     * True between onResume and onPause.
     */
    public boolean isResumeState = false;

    private boolean eventBusRegistered = false;
    /**
     * Full-screen overlay with a spinner, added over the content on the first
     * setProgressVisibility(true). It takes the touches while it shows.
     */
    private View progressView;

    public abstract int getLayoutId();

    /**
     * Runs at the end of onCreate, with the views bound and the extras injected.
     */
    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        ARouter.getInstance().inject(this);
        if (hasSubscribeMethod(getClass())) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumeState = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumeState = false;
    }

    @Override
    protected void onDestroy() {
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Shows or hides the progress overlay. Safe to call from any thread.
     */
    public void setProgressVisibility(final boolean visible) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressVisibility(visible);
                }
            });
            return;
        }
        if (progressView == null) {
            if (!visible) {
                return;
            }
            ViewGroup content = findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            FrameLayout overlay = new FrameLayout(this);
            overlay.setClickable(true);
            ProgressBar bar = new ProgressBar(this);
            overlay.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            progressView = overlay;
        }
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            progressView.bringToFront();
        }
    }

    /**
     * Whether the class or one of its app superclasses declares an @Subscribe method; EventBus
     * refuses to register a subscriber without one. Framework and library classes are not looked
     * at, as EventBus does not look at them either.
     */
    static boolean hasSubscribeMethod(Class<?> clazz) {
        while (clazz != null) {
            String name = clazz.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            Method[] methods;
            try {
                methods = clazz.getDeclaredMethods();
            } catch (Throwable t) {
                methods = new Method[0];
            }
            for (Method method : methods) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }
}
