/*
 * Activity that loads the checkout redirect URL built by CheckoutSession into a WebView, takes its
 * title from the same session, and shows a loading panel while each page loads. Every clicked link
 * is loaded inside the same WebView. Leaving the activity finishes it, whether by the close button
 * or by any pause. onDestroy then wipes the temporary through-cargo entry that
 * WindowManager.showWebframe saved and passes the session's through cargo to doPurchaseFinished.
 */
package com.caltanix.sdk.payment.thirdparty.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltanix.sdk.payment.thirdparty.CGThirdpartyHelper;
import com.caltanix.sdk.payment.thirdparty.util.CheckoutSession;
import com.caltanix.sdk.payment.thirdparty.util.PaymentLog;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class WebviewWindow extends Activity {
    private WebView mainWebView;
    private TextView titleTextview;
    private ImageButton closeBtn;
    private RelativeLayout loadingPanel;
    private View view;


    private View createThemeView() {
        // Root
        LayoutInflater layoutInflater = (LayoutInflater)ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_webbrowser"), null);
    }
    private void initialize() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // JavaScript is enabled for the gateway pages. shouldOverrideUrlLoading loads each clicked
        // URL in this WebView itself and returns true to mark the navigation as handled.
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageStarted and onPageFinished together keep the loading panel up from the
                // start of each navigation until that page finishes.
                loadingPanel.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingPanel.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
    public void dismiss() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        view = createThemeView();
        setContentView(view);

        mainWebView = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "webView"));
        titleTextview = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "textView_webtitle"));
        closeBtn = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_close_button"));
        loadingPanel = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_loadingpanel"));

        initialize();

        reload();
    }
    @Override
    protected void onDestroy() {
        // This runs each time the activity is destroyed, including after the finish in onPause, so
        // the cargo is wiped and the purchase reported however the page ended.
        super.onDestroy();

        // Remove local data
        LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_through_cargo_tmp");

        // Report purchase
        String throughCargo = CheckoutSession.getInstance().getThroughCargo();


        CGThirdpartyHelper.getInstance().doPurchaseFinished(throughCargo);
    }
    @Override
    protected void onPause(){
        // Any pause, such as switching apps, finishes the activity, which leads on to onDestroy
        // and the purchase report.
        super.onPause();

        finish();
    }

    /**
     * Reads the URL and title from CheckoutSession at call time, so they reflect the gateway and
     * package stored before the activity started.
     */
    public void reload() {
        String url = CheckoutSession.getInstance().buildRedirectUrl();

        titleTextview.setText(CheckoutSession.getInstance().getTitle());

        PaymentLog.verbose("Open Webview for gateway at " + url);
        mainWebView.loadUrl(url);
    }
}
