/*
 * Shared manager that opens the gateway popup and the web checkout activity. A static field tracks
 * at most one GatewayWindow: showGateway dismisses any open one before creating another, and
 * onPause dismisses and forgets it. showWebframe saves the session's through cargo under the key
 * that WebviewWindow wipes when destroyed, then starts that activity.
 */
package com.caltanix.sdk.payment.thirdparty.views;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.caltanix.sdk.payment.thirdparty.util.CheckoutSession;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

public class WindowManager {
    private static final WindowManager instance = new WindowManager();

    private static GatewayWindow gatewayWindow = null;

    public static WindowManager getInstance() {
        return instance;
    }

    public void onPause() {
        if (gatewayWindow != null) {
            gatewayWindow.dismiss();
            gatewayWindow = null;
        }
    }

    public void onResume() {
        // Do nothing
    }

    public void showGateway() {
        if (gatewayWindow != null) {
            gatewayWindow.dismiss();
        }
        gatewayWindow = null;
        gatewayWindow = new GatewayWindow();
        // The popup is centered over the current activity's content view.
        gatewayWindow.showAtLocation((View) ContextUtils.getCurrentActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    public void showWebframe() {
        // Local Storage Through Cargo
        LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_through_cargo_tmp",
                CheckoutSession.getInstance().getThroughCargo());

        // Open
        Intent intent = new Intent(ContextUtils.getCurrentActivity(), WebviewWindow.class);
        ContextUtils.getCurrentActivity().startActivity(intent);
    }
}
