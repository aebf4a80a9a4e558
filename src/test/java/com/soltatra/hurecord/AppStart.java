package com.soltatra.hurecord;

import android.support.v7.widget.RecyclerView;

import com.soltatra.hurecord.activity.MainActivity;
import com.soltatra.hurecord.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the README runs it: the server stand-in on this machine, then the app
 * under Robolectric from MainApplication and SplashActivity to MainActivity, printing what the
 * main screen shows. Not a test (surefire leaves it out unless named with -Dtest).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        System.out.println("server stand-in at " + Host.server().baseUrl());
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = Ui.open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recycler_data);
        Ui.waitFor("the recommend list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        Ui.layout(list);
        System.out.println("main screen shows:");
        for (String text : Ui.texts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
