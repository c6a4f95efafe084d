package com.caltanix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears connectivity changes and the SDK's own five-minute recheck, and hands both to CGSdk.
 */
public class NetWorkCallBackImp extends BroadcastReceiver {

    public static final String ACTION_NETWORK_CHECK = "com.caltanix.sdk.action.NETWORK_CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        CGSdk.handleNetworkChange(context);
    }
}
