/*
 * Base Retrofit callback that sorts each reply by the body's code before handing it on. Code 200
 * goes to onSuccess. Code 401 toasts the message, calls finishExceptLoginActivity and finishes the
 * calling activity. Any other code runs onFailAction and then showFailMessage. The activity is
 * held weakly, so replies arriving after it is collected are dropped; otherwise its progress
 * indicator is hidden on every path. Subclasses supply onSuccess and onError, the sink for every
 * message shown.
 */
package com.soltatra.hurecord.data;

import com.soltatra.hurecord.MainApplication;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.activity.BaseActivity;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.StringUtil;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseAPICommonCallback<T extends RspData> implements Callback<T> {
    private WeakReference<BaseActivity> reference;
    private boolean showFailMsg = true;
    private boolean showErrorMsg = true;

    public BaseAPICommonCallback(BaseActivity activity) {
        reference = new WeakReference<>(activity);
    }

    public BaseAPICommonCallback(BaseActivity activity, boolean showFailMsg, boolean showErrorMsg) {
        reference = new WeakReference<>(activity);
        this.showFailMsg = showFailMsg;
        this.showErrorMsg = showErrorMsg;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The weak reference is read afresh at each use. If the activity is already gone, no
        // handler runs and the progress bar is left as it was.
        if (reference.get() == null) {
            return;
        }
        if (response == null || response.body() == null) {
            // A missing body goes straight to onError, bypassing both showFailMsg and
            // showErrorMsg.
            onError(StringUtil.CpStrGet(R.string.str_error_network));
            reference.get().setProgressVisibility(false);
            return;
        }
        if (response.body().code == 200) {
            onSuccess(response.body());
        } else if (response.body().code == 401) {
            CommonUtil.showToast(response.body().message);
            MainApplication.getInstance().finishExceptLoginActivity();
            reference.get().finish();
        } else {
            onFailAction(response.body());
            showFailMessage(response.body().message);
        }
        reference.get().setProgressVisibility(false);
    }

    public void onFailAction(T body) {
    }

    /**
     * Gated by showErrorMsg, while showFailMessage below is gated by showFailMsg. Both end in the
     * subclass's onError.
     */
    protected void showErrorMessage(String message) {
        if (showErrorMsg) {
            onError(message);
        }
    }

    protected void showFailMessage(String message) {
        if (showFailMsg) {
            onError(message);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        if (reference.get() == null) {
            return;
        }
        reference.get().setProgressVisibility(false);
        // Transport failures ignore both flags and always reach onError with the fixed network
        // text.
        onError(StringUtil.CpStrGet(R.string.str_error_network));
    }

    public abstract void onSuccess(T body);

    public abstract void onError(String error);
}
