/*
 * RxJava observer base for fragment requests answered with RspData. Subscribing shows the
 * fragment's progress bar. Each answer or error first calls onRequestEnd and then, if the fragment
 * still exists, is dispatched by code: 0 goes to onSuccess, 401 to a forced logout, and anything
 * else to a toast plus doFailAction, whose default chain ends in onErrorAction. Thrown errors take
 * the same toast-then-onErrorAction route with a fixed network text.
 */
package com.soltatra.hurecord.data;

import com.soltatra.hurecord.MainApplication;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.activity.BaseFragment;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.StringUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentObserver<T> implements Observer<RspData<T>> {
    private WeakReference<BaseFragment> reference;
    protected boolean shouldHideProgressBar = true;
    protected boolean showErrorMsg = true;

    public BaseFragmentObserver(BaseFragment fragment, boolean showErrorMsg) {
        reference = new WeakReference<>(fragment);
        this.showErrorMsg = showErrorMsg;
    }

    public BaseFragmentObserver(BaseFragment fragment) {
        reference = new WeakReference<>(fragment);
    }

    public BaseFragmentObserver(BaseFragment fragment, boolean shouldHideProgressBar, boolean showErrorMsg) {
        reference = new WeakReference<>(fragment);
        this.shouldHideProgressBar = shouldHideProgressBar;
        this.showErrorMsg = showErrorMsg;
    }

    @Override
    public void onSubscribe(Disposable d) {
        onRequestStart();
    }

    @Override
    public void onNext(RspData<T> response) {
        onRequestEnd();
        // Only a collected fragment stops dispatch here. The attached-activity check is made
        // inside each branch, so a detached fragment still runs the 401 logout and the failure
        // toasts.
        if (reference.get() == null) {
            return;
        }
        if (response != null) {
            if (response.code == 0) {
                // A fragment that has left its activity has its views unbound: the answer is
                // dropped.
                if (reference.get().getActivity() != null) {
                    onSuccess(response);
                }
            } else if (response.code == 401) {
                CommonUtil.showToast(response.message);
                // The login has run out: it is ended, so it is not sent again or restored.
                CommonData.clearLogin();
                // Runs even when the fragment has no activity, so the logout completes regardless
                // of the fragment's state.
                MainApplication.getInstance().finishExceptLoginActivity();
                // 401 closes every activity except login, then finishes the fragment's host if the
                // fragment still has one.
                if (reference.get().getActivity() != null) {
                    reference.get().getActivity().finish();
                }
            } else {
                showFailMessage(response.message);
                doFailAction(response);
            }
            // Reached after every code, 401 included, so the progress bar is hidden even while
            // activities are being finished.
            hideProgress();
        } else {
            // A null response counts as a network failure but skips doFailAction, so onErrorAction
            // does not run for it.
            showFailMessage(StringUtil.CpStrGet(R.string.str_error_network));
            hideProgress();
        }
    }

    @Override
    public void onError(Throwable e) {
        onRequestEnd();
        e.printStackTrace();
        if (reference.get() == null) {
            return;
        }
        hideProgress();
        // The toast obeys showErrorMsg, but onErrorAction runs even when the toast is suppressed.
        doErrorAction(StringUtil.CpStrGet(R.string.str_error_network));
    }

    @Override
    public void onComplete() {
    }

    private void hideProgress() {
        if (shouldHideProgressBar) {
            if (reference.get() instanceof BaseFragment) {
                reference.get().setProgressVisibility(false);
            }
        }
    }

    private void showProgress() {
        if (shouldHideProgressBar) {
            if (reference.get() instanceof BaseFragment) {
                reference.get().setProgressVisibility(true);
            }
        }
    }

    /**
     * The default ignores the response and falls through to onFailAction and then onErrorAction.
     * Override at whichever level is needed.
     */
    protected void doFailAction(RspData<T> response) {
        onFailAction();
    }

    protected void onFailAction() {
        onErrorAction();
    }

    /**
     * Returns early if the fragment was already collected before the subscription began, leaving
     * progress untouched.
     */
    protected void onRequestStart() {
        if (reference.get() == null) {
            return;
        }
        showProgress();
    }

    /**
     * 用来处理网络请求之后的事情
     */
    protected void onRequestEnd() {

    }

    /**
     * 出错时调用
     */
    protected void onErrorAction() {

    }

    protected void showErrorMessage(String message) {
        if (showErrorMsg) {
            CommonUtil.showToast(message);
        }
    }

    protected void showFailMessage(String message) {
        if (showErrorMsg) {
            CommonUtil.showToast(message);
        }
    }

    protected void doErrorAction(String message) {
        if (showErrorMsg) {
            CommonUtil.showToast(message);
        }
        onErrorAction();
    }

    protected abstract void onSuccess(RspData<T> response);

}
