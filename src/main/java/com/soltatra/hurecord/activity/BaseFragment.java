package com.soltatra.hurecord.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the fragments. onCreateView inflates getLayoutId, binds the ButterKnife views and
 * registers with EventBus when the class has @Subscribe methods, then calls initViews with the
 * root view. The views are unbound and EventBus left in onDestroyView.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Shared request parameters; callers clear it before each request.
     */
    public HashMap<String, Object> callParams = new HashMap<>();

    private Unbinder unbinder;
    private boolean eventBusRegistered = false;

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        if (!eventBusRegistered && BaseActivity.hasSubscribeMethod(getClass())) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Shows or hides the progress overlay of the host screen, when it is a BaseActivity.
     */
    public void setProgressVisibility(boolean visible) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setProgressVisibility(visible);
        }
    }
}
