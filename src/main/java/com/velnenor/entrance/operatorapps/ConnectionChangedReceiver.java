/*
 * Forwards connectivity broadcasts to OpAppService so the pending notification is retried;
 * OpAppService enables this receiver through ReceiverUtil.enable only while offline.
 */
package com.velnenor.entrance.operatorapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenor.flix.debug.Logx;

public class ConnectionChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logx.d("OPAPP", "-------- Här kom nåt! -----" + intent);
        intent.setClass(context, OpAppService.class);
        context.startService(intent);
    }
}
