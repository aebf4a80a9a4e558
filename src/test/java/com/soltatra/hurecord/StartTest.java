/*
 * Checks the app's start and its crash handling under Robolectric. SplashActivity hands over to
 * MainActivity, whose bottom bar and recommend list load. Values saved through SPUtil before the
 * splash runs are restored into CommonData. The default uncaught-exception handler is a
 * CrashHandler that writes a report file and passes the throwable on to the handler it was given.
 */
package com.soltatra.hurecord;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.soltatra.hurecord.activity.MainActivity;
import com.soltatra.hurecord.activity.SplashActivity;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CrashHandler;
import com.soltatra.hurecord.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The start and the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashGoesToMainWithFourTabsAndTheRecommendList() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Ui.open(MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(5, ((LinearLayout) main.findViewById(R.id.bottom_nav)).getChildCount());
        RecyclerView list = main.findViewById(R.id.recycler_data);
        // More than one item means the recommend page has arrived from the server.
        Ui.waitFor("the recommend list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        Ui.layout(list);
        assertTrue(Ui.texts(list).contains("寓言：守株待兔"));
    }

    @Test
    public void savedLoginIsRestored() {
        // The values are stored before the splash is set up, so its start finds them.
        SPUtil.getInstance().setValue("token", "saved-token");
        SPUtil.getInstance().setValue("avatarurl", "http://127.0.0.1/a.png");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(CommonData.userLogined());
        assertEquals("saved-token", CommonData.token);
        assertEquals("http://127.0.0.1/a.png", CommonData.avatarUrl);
    }

    @Test
    public void crashIsKeptAndHandedOn() {
        // The application installs this handler during its own start, before any test code runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Throwable[] handedOn = new Throwable[1];
        // The array lets the lambda record the throwable it is handed; the test then checks that
        // the very same object arrived.
        CrashHandler handler = new CrashHandler(RuntimeEnvironment.getApplication(), (t, e) -> handedOn[0] = e);
        RuntimeException crash = new RuntimeException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);
        // Each report is a file under filesDir/crash; exactly one, not empty, shows this one crash
        // was written.
        File[] reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].length() > 0);
    }
}
