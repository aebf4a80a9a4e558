/*
 * RxJava observer base for fragment requests that answer with NewsRspData. Subscribing shows the
 * fragment's progress bar, and onNext and onError each call onRequestEnd first, then dispatch.
 * Code 0 goes to onSuccess. Any other code toasts the message and runs doFailAction, which chains
 * through onFailAction to onErrorAction, so one override of onErrorAction covers both failed codes
 * and thrown errors. Unlike BaseFragmentObserver, code 401 gets no special handling here.
 */
package com.soltatra.hurecord.data;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.activity.BaseFragment;
import com.soltatra.hurecord.pojo.NewsRspData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.StringUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentNewsObserver<T> implements Observer<NewsRspData<T>> {
    private WeakReference<BaseFragment> reference;
    /**
     * Despite its name, this flag gates showing the progress bar as well as hiding it.
     */
    protected boolean shouldHideProgressBar = true;
    /**
     * This one flag silences toasts for failure codes, a null response and thrown errors alike.
     */
    protected boolean showErrorMsg = true;

    public BaseFragmentNewsObserver(BaseFragment fragment, boolean showErrorMsg) {
        reference = new WeakReference<>(fragment);
        this.showErrorMsg = showErrorMsg;
    }

    public BaseFragmentNewsObserver(BaseFragment fragment) {
        reference = new WeakReference<>(fragment);
    }

    public BaseFragmentNewsObserver(BaseFragment fragment, boolean shouldHideProgressBar, boolean showErrorMsg) {
        reference = new WeakReference<>(fragment);
        this.shouldHideProgressBar = shouldHideProgressBar;
        this.showErrorMsg = showErrorMsg;
    }

    @Override
    public void onSubscribe(Disposable d) {
        onRequestStart();
    }

    @Override
    public void onNext(NewsRspData<T> response) {
        // Runs before the reference check, so subclasses see the end of every request even after
        // the fragment is gone.
        onRequestEnd();
        // A fragment that is gone, or has left its activity (its views unbound), takes no answer.
        if (reference.get() == null || reference.get().getActivity() == null) {
            return;
        }
        if (response != null) {
            if (response.code == 0) {
                onSuccess(response);
            } else {
                showFailMessage(response.message);
                doFailAction(response);
            }
            // Progress is hidden after either branch, so onSuccess and the fail hooks need not
            // hide it themselves.
            hideProgress();
        } else {
            showFailMessage(StringUtil.CpStrGet(R.string.str_error_network));
            hideProgress();
        }
    }

    @Override
    public void onError(Throwable e) {
        onRequestEnd();
        e.printStackTrace();
        if (reference.get() == null || reference.get().getActivity() == null) {
            return;
        }
        hideProgress();
        // The throwable's own text is never shown; the user always sees the fixed network string.
        doErrorAction(StringUtil.CpStrGet(R.string.str_error_network));
    }

    @Override
    public void onComplete() {
    }

    private void hideProgress() {
        if (shouldHideProgressBar) {
            // The field is typed BaseFragment, so this check amounts to a null test on the
            // collected reference.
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
     * The default ignores the response and falls through to onFailAction. Override here to read
     * the failing response, or override onFailAction for a plain hook.
     */
    protected void doFailAction(NewsRspData<T> response) {
        onFailAction();
    }

    protected void onFailAction() {
        onErrorAction();
    }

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

    /**
     * The toast depends on showErrorMsg, but onErrorAction runs either way.
     */
    protected void doErrorAction(String message) {
        if (showErrorMsg) {
            CommonUtil.showToast(message);
        }
        onErrorAction();
    }

    protected abstract void onSuccess(NewsRspData<T> response);

}
