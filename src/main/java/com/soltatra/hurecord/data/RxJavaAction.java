package com.soltatra.hurecord.data;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Thread switching shared by every API call: the request runs on the io scheduler and the
 * observer is called on the Android main thread.
 */
public class RxJavaAction {

    /**
     * The transformer is returned raw. Callers name different type arguments, some the body type
     * (RxJavaAction.&lt;String&gt;setThread() on an Observable&lt;RspData&lt;String&gt;&gt;) and some
     * the whole response type, so a typed ObservableTransformer&lt;T, T&gt; would not fit them all.
     * The transformer itself does not touch the items.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ObservableTransformer setThread() {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
