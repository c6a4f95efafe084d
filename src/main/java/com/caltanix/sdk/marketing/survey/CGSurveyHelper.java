/*
 * Launches a survey screen and reports its outcome to one registered listener. startSurveyActivity
 * requires initialize to have run and ignores calls while a survey is loading. Otherwise it stores
 * the hash and starts SimpleFragmentActivity. That activity later calls setSurveyCallback, which
 * reports success or maps the SMError code to a CGError for the listener, then clears loading and
 * logs how long the survey took. The listener is static, while hash, loading and start time live
 * on the singleton, so only one survey is tracked at a time.
 */
package com.caltanix.sdk.marketing.survey;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONException;
import org.json.JSONObject;

public class CGSurveyHelper extends BaseMarketingHelper {
    public static final String LOG_TAG = CGSurveyHelper.class.getSimpleName();
    private static final String VERSION = "4.0.2.0"+"."+0;
    /**
      * 问卷状态监听，需要在调用打开问卷前注册
      */
    public interface OnSurveyFinishedListener extends Proguard {
        /**
         * 问卷提交成功
         * @param hash 问卷hash
         */
        void OnSurveySubmitSuccess(String hash);
        /**
         * 问卷提交失败
         * @param error 错误信息
         */
        void OnSurveySubmitFail(CGError error);
    }

    private static CGLogUtil logger = new CGLogUtil("marketing",LOG_TAG);

    /**
     * Static and single: registering again replaces the earlier listener, and while it is null
     * outcomes are only logged.
     */
    private static OnSurveyFinishedListener surveyFinishedListener = null;
    public static final CGSurveyHelper instance;

    /**
     * Set only by initialize; until then startSurveyActivity logs and returns.
     */
    private boolean initialized = false;
    /**
     * True from launch until setSurveyCallback runs; a launch attempted in between is ignored.
     */
    private boolean loading;
    /**
     * Hash of the survey in flight; it is passed to the success callback and written into the
     * failure extra.
     */
    private String surveyHash;

    /**
     * Launch time in milliseconds, subtracted from the current time in the finish log.
     */
    private long startTime;

    static {
        instance = new CGSurveyHelper();
    }

    /**
     * 获取实例
     * @return 实例
     */
    public static CGSurveyHelper getInstance() {
        return instance;
    }

    private CGSurveyHelper() {
    }

    public OnSurveyFinishedListener getSurveyFinishedListener(){
        return surveyFinishedListener;
    }

    @Override
    public void initialize(JSONObject params) throws Exception {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s",LOG_TAG,VERSION)).build());
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("caltanix survey init!").build());
        // The params are not read; the module needs no further setup.
        initialized = true;
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    /**
     * 注册监听
     * @param surveyFinishedListener 状态监听
     */
    public void registerSurveyFinishedListener(OnSurveyFinishedListener surveyFinishedListener) {
        CGSurveyHelper.surveyFinishedListener = surveyFinishedListener;
    }

    public void startSurveyActivity(Activity currentActivity, String surveyHash, JSONObject... params){
        if (!initialized) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: survey module isn`t inited").build());
            return;
        }
        // A repeat call during loading returns without telling the listener.
        if (loading) {
            return;
        }

        if (TextUtils.isEmpty(surveyHash)) {
            // Without a registered listener the failure is not reported.
            if (getSurveyFinishedListener() != null) {
                getSurveyFinishedListener().OnSurveySubmitFail(CGError.SurveyMonkeyUnknown);
            }
            return;
        }
        this.surveyHash = surveyHash;
        // Only the first vararg is used. With none, null is passed and the activity sends "{}" as
        // its variables.
        launchSurvey(currentActivity, params.length > 0 ? params[0] : null);
    }

    private void launchSurvey(Activity currentActivity, JSONObject params){
        SimpleFragmentActivity.openSurvey(currentActivity, surveyHash, params);
        // loading is set right after the activity is requested, so a second tap in the meantime is
        // blocked.
        loading = true;
        startTime = System.currentTimeMillis();

        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("invoke survey hash:" + surveyHash + ",pass param:" +
                        (params!=null?params.toString():null)).build());
    }

    /**
      * 问卷状态回调
      * @param error 错误信息
      */
    public void setSurveyCallback(SMError error) {
        OnSurveyFinishedListener listener = getSurveyFinishedListener();
        // A null error means the survey was submitted.
        if (error == null) {
            notifySuccess(listener,surveyHash);
        } else {
            dispatchError(listener,error);
        }

        // Cleared after either outcome so the next survey can start.
        loading = false;

        logger.logToTerminal(logger.setBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logType(CGLog.LogType.rum)
                .methodName("onActivityResult")
                .eTag("survey-load-finished")
                .logs(String.format("current hash: %s, state: %s, duration time: %d", surveyHash, (error == null ? "successful" : "failed"), System.currentTimeMillis() - startTime))
                .build()
        );
    }

    private void dispatchError(OnSurveyFinishedListener listener,SMError error) {
        CGError errCode;
        // Codes 1 to 10 map to CGError values; any other code returns here, so the listener gets
        // no call for it, though setSurveyCallback still clears loading.
        switch (error.errorCode) {
            case 1:
                errCode = CGError.SurveyMonkeyToken;
                break;
            case 2:
                errCode = CGError.SurveyMonkeyBadConnection;
                break;
            case 3:
                errCode = CGError.SurveyMonkeyResponseParseFailed;
                break;
            case 4:
                errCode = CGError.SurveyMonkeyCollectorClosed;
                break;
            case 5:
                errCode = CGError.SurveyMonkeyRetrievingResponse;
                break;
            case 6:
                errCode = CGError.SurveyMonkeySurveyDeleted;
                break;
            case 7:
                errCode = CGError.SurveyMonkeyResponseLimitHit;
                break;
            case 8:
                errCode = CGError.SurveyMonkeyRespondentExitedSurvey;
                break;
            case 9:
                errCode = CGError.SurveyMonkeyNonExistentLink;
                break;
            case 10:
                errCode = CGError.SurveyMonkeyInternalServerError;
                break;
            default:
                return;
        }

        notifyFailure(listener,errCode,error);
    }

    private void notifyFailure(OnSurveyFinishedListener listener, CGError err, SMError smError) {
        // The extra holds domain and description from the SMError plus the hash, e.g.
        // {"domain":…,"description":…,"hash":"abc"}; a JSON failure leaves whatever keys were
        // already put.
        JSONObject jsonObject = new JSONObject();
        try {
           if (smError != null ) {
               jsonObject.put("domain",smError.getDomain());
               jsonObject.put("description",smError.getDescription());
           }
            jsonObject.put("hash",surveyHash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        err.setExtra(jsonObject.toString());
        if (listener != null) {
            listener.OnSurveySubmitFail(err);
        }
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("error code:"+ err.getErrCode()+",error body："+err.toJsonString()).build());
    }

    private void notifySuccess(OnSurveyFinishedListener listener,String hash) {
        if (listener != null) {
            listener.OnSurveySubmitSuccess(hash);
        }
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("submit successful:"+hash).build());
    }
}
