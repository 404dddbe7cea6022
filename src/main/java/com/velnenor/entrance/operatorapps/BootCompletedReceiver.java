/*
 * Forwards the received intent, action unchanged, to OpAppService, where BOOT_COMPLETED re-arms
 * any stored alarm.
 */
package com.velnenor.entrance.operatorapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, OpAppService.class);
        context.startService(intent);
    }
}
