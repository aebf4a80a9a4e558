package com.soltatra.hurecord;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.utils.RecyclerViewStateUtils;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.weight.LoadingFooter;
import com.soltatra.hurecord.activity.LoginActivity;
import com.soltatra.hurecord.musicplay.PlaybackService;
import com.soltatra.hurecord.retrofit.APIService;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.utils.CommonData;

import io.reactivex.Observable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would under Robolectric: waits on the main looper, follows screens. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds (network and player threads post back to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts the given screen, then opens it as the system would. */
    public static <T extends Activity> T open(Class<T> screen) {
        Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName() + " to be started", () -> {
            Intent intent = nextStarted();
            while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
                intent = nextStarted();
            }
            next[0] = intent;
            return intent != null;
        });
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Logs in by phone and SMS code on the login screen, as a user would. */
    public static void logIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_user_code)).setText("1234");
        login.findViewById(R.id.tv_login).performClick();
        waitFor("the login", () -> CommonData.userLogined() && login.isFinishing());
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays a list out on a screen-sized area so that its rows exist. */
    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The playback service answers no binding, as while the system has not bound it yet. */
    public static void playerNotBoundYet() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), PlaybackService.class));
    }

    /**
     * Runs the steps with the phone's network cut while offline[0] holds: every API call then
     * fails as OkHttp does without a connection.
     */
    public static void withNetwork(boolean[] offline, Steps steps) throws Exception {
        withApi((real, method, args) -> offline[0]
                ? Observable.error(new ConnectException("Failed to connect"))
                : method.invoke(real, args), steps);
    }

    /**
     * Reaches the list's end while the network is cut and waits for the failed page's footer, then
     * runs the steps with the network back.
     */
    public static void failNextPageThen(RecyclerView list, Steps steps) throws Exception {
        boolean[] offline = {true};
        withNetwork(offline, () -> {
            list.scrollBy(0, 100000);
            waitFor("the failed page", () -> RecyclerViewStateUtils.getFooterViewState(list)
                    == LoadingFooter.State.NetWorkError);
            offline[0] = false;
            steps.run();
        });
    }

    /** Reaches the list's end again: a little up, then down to the end. */
    public static void scrollToEndAgain(RecyclerView list) {
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
    }

    /** Runs the steps with the app's API calls answered by answer, which is handed the real service. */
    public static void withApi(Answer answer, Steps steps) throws Exception {
        Field field = RetrofitConfig.class.getDeclaredField("apiService");
        field.setAccessible(true);
        APIService real = RetrofitConfig.createService();
        field.set(null, Proxy.newProxyInstance(APIService.class.getClassLoader(), new Class<?>[]{APIService.class},
                (proxy, method, args) -> answer.call(real, method, args)));
        try {
            steps.run();
        } finally {
            field.set(null, real);
        }
    }

    public interface Answer {
        Object call(APIService real, Method method, Object[] args) throws Exception;
    }

    public interface Steps {
        void run() throws Exception;
    }
}
