package com.soltatra.hurecord;

/**
 * Robolectric picks this class over MainApplication (Test + the manifest's name): it sets up the
 * host's parts (Host) before MainApplication.onCreate runs, for the tests and the start alike.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        Host.prepare(this);
        super.onCreate();
        Host.bindServices(this);
    }
}
