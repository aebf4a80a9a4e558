/*
 * Stand-in for MobTech SMSSDK, cn.smssdk (not served): the SMS gateway cannot be had, so a code is
 * "sent" the way this machine can: it is made here and written with the number to the log
 * (android.util.Log and standard output). The registered handlers then hear of it off the main
 * thread, as the real SDK's callbacks come.
 */
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    private static final String TAG = "SMSSDK";

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /**
     * A copy-on-write list, so a handler may unregister itself while it is being called.
     */
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Sends a 4-digit code to phone (country code without "+"). A number that is not 11 digits is
     * refused with RESULT_ERROR and a Throwable.
     */
    public static void getVerificationCode(final String country, final String phone) {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                if (phone == null || !phone.matches("\\d{11}")) {
                    String message = "phone number refused: " + phone;
                    Log.w(TAG, message);
                    System.out.println(TAG + ": " + message);
                    notifyHandlers(RESULT_ERROR, new IllegalArgumentException(message));
                    return;
                }
                String code = String.format(Locale.US, "%04d", random.nextInt(10000));
                String message = "verification code for +" + country + " " + phone + ": " + code;
                Log.i(TAG, message);
                System.out.println(TAG + ": " + message);
                notifyHandlers(RESULT_COMPLETE, false);
            }
        }, "SMSSDK-sender");
        sender.start();
    }

    private static void notifyHandlers(int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
        }
    }
}
