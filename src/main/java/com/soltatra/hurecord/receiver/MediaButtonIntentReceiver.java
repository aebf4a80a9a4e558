/*
 * Turns hardware media-button broadcasts into app events posted on the default EventBus. onReceive
 * keeps only ACTION_MEDIA_BUTTON intents that carry a KeyEvent. It then checks the static
 * isProcessing flag, which a delayed handler message clears, so once a key is accepted every other
 * press is ignored for about a second, across all instances of the receiver.
 */
package com.soltatra.hurecord.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonUtil;

import org.greenrobot.eventbus.EventBus;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "ButtonIntentReceiver";
    private static final boolean DEBUG = false;

    private static final int MSG_LONGPRESS_TIMEOUT = 1;
    private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;
    private static boolean isProcessing;
    private static Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Message 0 is the one-second timer sent by onReceive. After clearing the flag it
            // falls through to the normal Handler dispatch.
            switch (msg.what) {
                case 0:
                    isProcessing = false;
                default:
                    super.dispatchMessage(msg);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        int keycode = event.getKeyCode();
        // A press that arrives while the flag is set is dropped. For example, presses at 0 ms and
        // 400 ms give only one event.
        if (isProcessing) {
            return;
        }

        isProcessing = true;
        mHandler.sendEmptyMessageDelayed(0, 1000);
        CommonUtil.trackLogDebug("press key:" + keycode);

        // Stop, headset hook and play/pause all post CenterClickEvent, next posts BottomClickEvent
        // and previous posts PreItemEvent. Any other key code posts nothing but still starts the
        // one-second lockout.
        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                EventBus.getDefault().post(new BaseEvents.CenterClickEvent());
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                EventBus.getDefault().post(new BaseEvents.CenterClickEvent());
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                EventBus.getDefault().post(new BaseEvents.BottomClickEvent());
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                EventBus.getDefault().post(new BaseEvents.PreItemEvent());
                break;
            default:
                break;
        }
    }
}
