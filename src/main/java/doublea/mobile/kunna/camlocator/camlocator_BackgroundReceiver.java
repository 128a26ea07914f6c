package doublea.mobile.kunna.camlocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import new_camera.IS_SendData;

/**
 * Woken by the alarm the viewers set when they stop in comment mode: sends the waiting check-ins.
 */
public class camlocator_BackgroundReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns so the thread can finish.
        // finish must be called exactly once, hence the finally block.
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            public void run() {
                try {
                    IS_SendData.SendData(context.getApplicationContext());
                } finally {
                    pendingResult.finish();
                }
            }
        }).start();
    }
}
