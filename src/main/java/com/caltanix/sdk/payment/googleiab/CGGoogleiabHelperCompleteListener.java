/*
 * Handles the result of a Google Play services availability task by branching on
 * task.isSuccessful(). On success it logs a "success" event and passes the parent's activity to
 * initBillingClient. On failure it logs the exception message and calls showGoogleServiceError
 * with the availability and resultCode stored on the parent handler.
 */
package com.caltanix.sdk.payment.googleiab;

import androidx.annotation.NonNull;

import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Continues helper start-up once Google Play services have been made available (or failed to be).
 */
class CGGoogleiabHelperCompleteListener implements OnCompleteListener<Void> {
    /**
     * Supplies the helper, activity, productIds, availability and resultCode that both branches below
     * read.
     */
    final CGGoogleiabHelper.ServicesAvailabilityHandler parent;

    /**
     * Both branches dereference the parent and its productIds, so the parent must be non-null and
     * have productIds set before the task completes.
     */
    CGGoogleiabHelperCompleteListener(CGGoogleiabHelper.ServicesAvailabilityHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // On success, start-up continues through initBillingClient; the return keeps the failure
        // logging and showGoogleServiceError from also running.
        if (task.isSuccessful()) {
            CGGoogleiabHelper.logUtil.logToTerminal(
                    CGGoogleiabHelper.logUtil.setBuilder()
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("startHelper")
                            .eTag("payment-system-callback-init")
                            .eventParams(this.parent.productIds.toString())
                            .currentState("success")
                            .logs("makeGooglePlayServicesAvailable success")
                            .build()
            );
            // The same activity the parent holds goes on to the billing client set-up.
            this.parent.helper.initBillingClient(this.parent.activity);
            return;
        }

        // getException can be null even for a failed task, so the message is read only when e is
        // non-null; otherwise the text "null" is logged.
        Exception e = task.getException();
        CGGoogleiabHelper.logUtil.logToTerminal(
                CGGoogleiabHelper.logUtil.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("startHelper")
                        .eTag("payment-system-callback-init")
                        .eventParams(this.parent.productIds.toString())
                        .currentState("fail")
                        .logs("makeGooglePlayServicesAvailable Failure :" + (e != null ? task.getException().getMessage() : "null"))
                        .build()
        );
        // The error shown comes only from values the parent already stored, not from the task's
        // exception.
        this.parent.helper.showGoogleServiceError(this.parent.activity, this.parent.availability, this.parent.resultCode);
    }
}
