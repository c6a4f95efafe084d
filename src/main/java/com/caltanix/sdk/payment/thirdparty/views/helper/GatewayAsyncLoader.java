/*
 * Fetches the list of payment gateway channels from the payment server and reports it through a
 * Delegate, while a loading dialog is shown. The constructor binds to the current activity and
 * builds the dialog up front. load() builds a GET URL, shows the dialog and queues the request.
 * Each response path dismisses the dialog, and each failure path also shows an error alert before
 * calling onError.
 */
package com.caltanix.sdk.payment.thirdparty.views.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.payment.thirdparty.CGThirdpartyHelper;
import com.caltanix.sdk.payment.thirdparty.util.PaymentLog;
import com.caltanix.sdk.payment.thirdparty.util.ThemeResources;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ResourceUtils;
import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayAsyncLoader {

    /**
     * Each load() ends in exactly one of these two callbacks, which runs after the loading dialog
     * has been dismissed.
     */
    public interface Delegate {
        void onFinished(JSONArray gateways);

        void onError(CGError error);
    }

    private Context context;
    private Dialog loadingDialog;
    private Delegate delegate;
    private String countryCode;

    public GatewayAsyncLoader(Delegate delegate) {
        this(delegate, null);
    }

    /**
     * The activity is read here rather than in load(), so the loading dialog and the error alert
     * attach to whichever activity was current when the loader was built.
     */
    public GatewayAsyncLoader(Delegate delegate, String countryCode) {
        context = ContextUtils.getCurrentActivity();
        this.countryCode = countryCode;
        this.delegate = delegate;
        loadingDialog = createThemeDialog();
    }

    private Dialog createThemeDialog() {
        Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "StyleLoadingWindow"));
        dialog.setContentView(ThemeResources.getInstance().getLoadingLayoutId());
        dialog.getWindow().setBackgroundDrawableResource(ThemeResources.getInstance().getLoadingBackgroundId());
        // The back key cannot close the dialog, so it closes only through dismissLoading(). This
        // is why every response path calls dismissLoading() first.
        dialog.setCancelable(false);
        return dialog;
    }

    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    private void showError() {
        new AlertDialog.Builder(this.context)
                .setTitle(ResourceUtils.getString(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_oppps"))
                .setMessage(ResourceUtils.getString(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_unavailable_at_this_moment"))
                .setPositiveButton(ResourceUtils.getString(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showLoading() {
        loadingDialog.show();
    }

    public void load() {
        Uri.Builder uriBuilder = Uri.parse(CGThirdpartyHelper.getInstance().getPaymentServerUrl()).buildUpon();
        uriBuilder.appendQueryParameter("appid", CGThirdpartyHelper.getInstance().getPaymentAppId());
        uriBuilder.appendQueryParameter("uid", ContextUtils.getCurrentUser().getUid());
        uriBuilder.appendQueryParameter("api_version", CGThirdpartyHelper.getInstance().getApiVersion());
        // The one-argument constructor passes null, so the query then has no country_code and
        // carries only appid, uid and api_version.
        if (countryCode != null) {
            uriBuilder.appendQueryParameter("country_code", countryCode);
        }

        // The dialog is shown before the request is queued, so no callback can dismiss it before
        // it appears.
        showLoading();
        PaymentLog.verbose("Loading gateways from " + uriBuilder.toString());
        CGJsonRequest request = new CGJsonRequest(Request.Method.GET, uriBuilder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissLoading();
                try {
                    // The response counts as a success only when status is 1 and data holds a
                    // channels array. A missing status key makes getInt throw, which sends the
                    // response to the parse-error branch rather than the non-success one.
                    if (response.getInt("status") == 1 && response.has("data") && response.getJSONObject("data").has("channels")) {
                        delegate.onFinished(response.getJSONObject("data").getJSONArray("channels"));
                    } else {
                        PaymentLog.error("Non-successful get_local_package response: " + response.toString());
                        showError();
                        delegate.onError(CGError.NonSuccessGetLocalPackagesResponse);
                    }
                } catch (JSONException ex) {
                    PaymentLog.error("Illegal get_local_package response: " + response.toString());
                    showError();
                    delegate.onError(CGError.ErrorParsingGetLocalPackagesResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                PaymentLog.error("Failed to send get_local_package request: " + error.toString());
                showError();
                delegate.onError(CGError.ErrorSendingGetLocalPackagesRequest);
            }
        });
        // Each attempt times out after 2500 ms and is retried up to 2 more times. A backoff
        // multiplier of 1.0 keeps every attempt at 2500 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0F));

        // The request is only queued here, so load() returns at once and the listeners above run
        // later.
        NetworkUtils.add(request);
    }
}
