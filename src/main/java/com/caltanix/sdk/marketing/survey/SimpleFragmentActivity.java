/*
 * Shows a survey in a WebView and turns its end into one callback to CGSurveyHelper. onCreate
 * reads the collector hash and custom variables from the intent, builds the survey URL and loads
 * it. SurveyPageClient checks each page start; when the path begins with /r/embed/sdk_token, it
 * blanks the page and chains two loaders: TokenLoader (id 1) yields the respondent token and API
 * key, then RespondentLoader (id 2) fetches the respondent. Success, load errors, back press and
 * an unfinished destroy all reach setSurveyCallback, and the finished flag keeps onDestroy from
 * reporting a second time.
 */
package com.caltanix.sdk.marketing.survey;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltanix.sdk.marketing.survey.loader.RespondentLoader;
import com.caltanix.sdk.marketing.survey.loader.TokenLoader;
import com.surveymonkey.surveymonkeyandroidsdk.SMExceptionHandler;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragmentListener;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMNetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleFragmentActivity extends Activity implements SMFeedbackFragmentListener, SMExceptionHandler {
    /**
     * Each loader field holds the loader built for the current request and is reset to null once
     * its result has been handled.
     */
    private TokenLoader tokenLoader;
    private RespondentLoader respondentLoader;
    /**
     * Shown in onCreate and again at every page start; dismissed when a page finishes and in
     * onDestroy.
     */
    private ProgressDialog progressDialog;

    private String collectorHash;
    private String embedUrl;
    private String surveyUrl;
    /**
     * Set together with apiKey from the token response and read by createRespondentLoader, so the
     * token load must finish before the respondent load starts.
     */
    private String respondentToken;
    private String apiKey;
    private WebView webView;
    private SMError error;
    /**
     * Set by either fetch outcome just before finish(); onDestroy reads it to avoid reporting a
     * cancel after a result was already sent.
     */
    private boolean finished = false;
    private JSONObject customVariables;

    private void loadToken() {
        // Callbacks route creation to createTokenLoader and the result to onTokenLoaded.
        LoaderManager.LoaderCallbacks<JSONObject> callbacks = new LoaderManager.LoaderCallbacks<JSONObject>() {
            /**
             * 加载器加载完毕后的回调函数
             */
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                onTokenLoaded(loader, data);
            }

            /**
             * load 会调用此函数
             */
            @Override
            public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
                return createTokenLoader(id, args);
            }

            /**reset*/
            @Override
            public void onLoaderReset(Loader<JSONObject> loader) { }
        };

        // restartLoader with id 1 drops any earlier token load under that id, so a repeated
        // sdk_token page starts a fresh request.
        getLoaderManager().restartLoader(1, null, callbacks);
    }

    /**
     * 获取调查内容
     *
     * @param currentActivity 开启问卷的Activity
     * @param hash            问卷hash
     */
    public static void openSurvey(Activity currentActivity, String hash,JSONObject customVariables) {
        Intent intent = new Intent(currentActivity,SimpleFragmentActivity.class);
        // With a null hash neither extra is set, and onCreate then reads a null collectorHash and
        // uses empty variables.
        if (hash != null) {
            intent.putExtra("collectorHash",hash);
            // Null variables are sent as "{}", so the receiving side always gets a JSON string
            // when a hash is given.
            intent.putExtra("customVariables",customVariables != null ? customVariables.toString() : new JSONObject().toString());
        }
        currentActivity.startActivity(intent);
    }

    private void deliverRespondent(final JSONObject respondent) {
        try {
            // The ClassCastException fallback shows the ended view instead of finishing.
            onFetchRespondentSuccess(respondent);
        } catch (ClassCastException e) {
            Log.d("SM_SDK_DEBUG", "SMFeedbackFragmentListener has not been implemented");
            showEndedView();
        }
    }

    private void configureWebView() {
        webView = findViewById(R.id.sm_feedback_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setCacheMode(WebSettings.LOAD_NORMAL);
    }

    private WebViewClient defaultClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    private void loadSurveyPage() {
        configureWebView();
        webView.setWebViewClient(defaultClient);
        webView.setWebViewClient(new SurveyPageClient());
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);  /**js弹窗时是否显示*/
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                /**获取网页标题*/
                super.onReceivedTitle(view, title);
            }
        });
        // Loading starts SurveyPageClient.onPageStarted, where the sdk_token redirect is caught.
        webView.loadUrl(surveyUrl);
    }

    private void showEndedView() {
        findViewById(R.id.sm_feedback_survey_ended).setVisibility(View.VISIBLE);
        findViewById(R.id.sm_feedback_webview).setVisibility(View.GONE);
    }

    private void showClosedView() {
        findViewById(R.id.sm_feedback_survey_closed).setVisibility(View.VISIBLE);
        findViewById(R.id.sm_feedback_webview).setVisibility(View.GONE);
    }

    public RespondentLoader createRespondentLoader(int id, Bundle args) {
        respondentLoader = new RespondentLoader(this, respondentToken, apiKey, this);
        return respondentLoader;
    }

    public void onRespondentLoaded(Loader<JSONObject> loader, JSONObject data) {
        // A null result clears the loader without any callback; the helper then hears only through
        // back press or onDestroy.
        if (data == null) {
            respondentLoader = null;
            return;
        }

        try {
            // The respondent comes from the "data" key; if it is missing, the JSONException path
            // reports ERROR_CODE_RETRIEVING_RESPONSE.
            final JSONObject respondent = data.getJSONObject("data");
            deliverRespondent(respondent);
        } catch (JSONException e) {
            error = SMError.sdkServerErrorFromCode(SMError.ErrorType.ERROR_CODE_RETRIEVING_RESPONSE, e);
            Log.d("SM_SDK_DEBUG", error.getDescription());
            handleError(error);
        } finally {
            // The loader is cleared on success and on error alike.
            respondentLoader = null;
        }
    }

    public TokenLoader createTokenLoader(int id, Bundle args) {
        tokenLoader = new TokenLoader(this, embedUrl, this);
        return tokenLoader;
    }

    public void onTokenLoaded(Loader<JSONObject> loader, JSONObject data) {
        if (data == null) {
            tokenLoader = null;
            return;
        }

        try {
            // Both keys are required; if either is missing, the request is reported as a token
            // error and no respondent load starts.
            respondentToken = data.getString("respondent_token");
            apiKey = data.getString("mashery_api_key");

            LoaderManager.LoaderCallbacks<JSONObject> callbacks = new LoaderManager.LoaderCallbacks<JSONObject>() {
                /**
                 * 回调函数
                 */
                @Override
                public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                    onRespondentLoaded(loader, data);
                }

                /**
                 * load 会调用此函数
                 */
                @Override
                public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
                    return createRespondentLoader(id, args);
                }

                @Override
                public void onLoaderReset(Loader<JSONObject> loader) { }
            };

            // Id 2 keeps the respondent load separate from the token load under id 1.
            getLoaderManager().restartLoader(2, null, callbacks);

        } catch (JSONException e) {
            error = SMError.sdkServerErrorFromCode(SMError.ErrorType.ERROR_CODE_TOKEN, e);
            Log.d("SM_SDK_DEBUG", error.getDescription());
            handleError(error);
        } finally {
            tokenLoader = null;
        }
    }

    @Override
    public void handleError(SMError error) {
        // The failure path reports and finishes. The fallback shows the closed view for a closed
        // collector and the ended view for anything else.
        try {
            onFetchRespondentFailure(error);
        } catch (ClassCastException e) {
            Log.d("SM_SDK_DEBUG", "SMFeedbackFragmentListener has not been implemented");
            if (error.getErrorCode() == SMError.ErrorType.ERROR_CODE_COLLECTOR_CLOSED.getValue()) {
                showClosedView();
            } else {
                showEndedView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press is reported as a user cancel and finishes through onFetchRespondentFailure,
        // without calling super.
        error = SMError.sdkClientErrorFromCode(SMError.ErrorType.ERROR_CODE_USER_CANCELED, null);
        Log.d("SM_SDK_DEBUG", error.getDescription());
        onFetchRespondentFailure(error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_smfeedback);

        // The dialog is up before the page starts loading, covering the wait until onPageFinished.
        progressDialog = ProgressDialog.show(this,null,getString(R.string.sm_loading_status));

        Intent intent = getIntent();
        collectorHash = intent.getStringExtra("collectorHash");
        try {
            // A string that fails to parse leaves customVariables null, and it is passed to
            // buildURL as is. A survey opened with no hash has no such extra, so no variables.
            String variables = intent.getStringExtra("customVariables");
            customVariables = variables != null ? new JSONObject(variables) : new JSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // buildURL gets the hash and variables, which may be null if parsing failed.
        surveyUrl = SMNetworkUtils.buildURL(collectorHash, customVariables);

        loadSurveyPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing without a result, for example when the system destroys the screen, reports a
        // user cancel once.
        if (!finished) {
            error = SMError.sdkClientErrorFromCode(SMError.ErrorType.ERROR_CODE_USER_CANCELED, null);
            Log.d("SM_SDK_DEBUG", error.getDescription());
            CGSurveyHelper.getInstance().setSurveyCallback(error);
        }
        progressDialog.dismiss();
    }

    @Override
    public void onFetchRespondentFailure(SMError error) {
        CGSurveyHelper.getInstance().setSurveyCallback(error);
        // finished is set before finish(), so the onDestroy that follows skips its cancel report.
        finished = true;
        finish();
    }

    @Override
    public void onFetchRespondentSuccess(JSONObject respondent) {
        CGSurveyHelper.getInstance().setSurveyCallback(null);
        finished = true;
        finish();
    }

    private class SurveyPageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // A page can finish after the activity is destroyed; the dialog is dismissed only
            // while it is alive.
            if (!SimpleFragmentActivity.this.isDestroyed()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown on every page start, including redirects and the about:blank load below.
            progressDialog.show();

            URL parsedUrl = null;
            try {
                parsedUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // For a URL whose path is /r/embed/sdk_token?x=1, the path starts with the prefix, so
            // loading is stopped and the token flow begins. A malformed URL leaves parsedUrl null
            // and loads normally.
            if (parsedUrl != null && parsedUrl.getPath() != null &&
                    parsedUrl.getPath().startsWith("/r/embed/sdk_token")) {
                view.stopLoading();
                // The blank page replaces the token page while the loaders run.
                view.loadUrl("about:blank");
                embedUrl = url;
                loadToken();
            }
            else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links outside "surveymonkey.com/r/" open in an external app through ACTION_VIEW;
            // survey pages stay in this WebView.
            if (!url.contains("surveymonkey.com/r/")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
