/*
 * Stand-in for MobTech SMSSDK, cn.smssdk (not served): the callback of an SMS request.
 */
package cn.smssdk;

public class EventHandler {

    /**
     * Called off the main thread when a request has finished. result is SMSSDK.RESULT_COMPLETE
     * when it succeeded; otherwise data is the Throwable that says why it failed.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
