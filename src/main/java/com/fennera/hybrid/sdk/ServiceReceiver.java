package com.fennera.hybrid.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennera.hybrid.core.SdkLog;

/**
 * Receives the screen on and off broadcasts that EventService registers it for.
 */
public class ServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLog.debug("ServiceReceiver onReceive", intent.getAction());
    }
}
