// Stand-in for SurveyMonkey's error handler interface (not served here).
package com.surveymonkey.surveymonkeyandroidsdk;

import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

public interface SMExceptionHandler {

    void handleError(SMError error);
}
