/*
 * Exercises the survey helper. Each startSurveyActivity call either fails at once or starts
 * SimpleFragmentActivity, which the test then builds from the intent the game activity started.
 * The screen's WebView loads the survey page, and the test imitates an answered survey by
 * reporting the next URL to the WebView client's onPageStarted. The helper's listener then writes
 * success with the hash, or a failure code, into results, in the order the surveys ran.
 */
package com.caltanix.sdk.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.marketing.survey.CGSurveyHelper;
import com.caltanix.sdk.marketing.survey.R;
import com.caltanix.sdk.marketing.survey.SimpleFragmentActivity;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test
    public void surveysReportTheirHashOrTheirError() throws Exception {
        StandInServer server = MarketingGames.install();
        CGSurveyHelper.getInstance().registerSurveyFinishedListener(new CGSurveyHelper.OnSurveyFinishedListener() {
            @Override
            public void OnSurveySubmitSuccess(String hash) {
                results.add("success " + hash);
            }

            @Override
            public void OnSurveySubmitFail(CGError error) {
                results.add("fail " + error.getErrCode());
            }
        });
        // An empty hash fails synchronously with SurveyMonkeyUnknown, so results already holds
        // that failure without any wait.
        CGSurveyHelper.getInstance().startSurveyActivity(ContextUtils.getCurrentActivity(), "");
        assertEquals("fail " + CGError.SurveyMonkeyUnknown.getErrCode(), results.get(0));

        // the page, once answered, goes to the token URL; the token and then the response load
        WebView page = openSurvey("SURVEY1").findViewById(R.id.sm_feedback_webview);
        // The extra JSON variables are appended to the survey URL as query parameters, here
        // player=p1.
        assertEquals("https://www.surveymonkey.com/r/SURVEY1?player=p1", shadowOf(page).getLastLoadedUrl());
        answer(page, "SURVEY1");
        // The second result is awaited because the first is the failure from the empty hash.
        assertEquals("success SURVEY1", awaitResult(2));

        // The same answer flow with CLOSED1 ends in CollectorClosed instead of success.
        answer(openSurvey("CLOSED1").findViewById(R.id.sm_feedback_webview), "CLOSED1");
        assertEquals("fail " + CGError.SurveyMonkeyCollectorClosed.getErrCode(), awaitResult(3));

        // Leaving with back before answering reports that the respondent exited.
        openSurvey("SURVEY1").onBackPressed();
        assertEquals("fail " + CGError.SurveyMonkeyRespondentExitedSurvey.getErrCode(), awaitResult(4));

        // opened with no hash, the screen starts without variables
        SimpleFragmentActivity.openSurvey(ContextUtils.getCurrentActivity(), null, null);
        Activity noHash = Robolectric.buildActivity(SimpleFragmentActivity.class, shadowOf(ContextUtils.getCurrentActivity()).getNextStartedActivity()).setup().get();
        assertNotNull(shadowOf((WebView) noHash.findViewById(R.id.sm_feedback_webview)).getLastLoadedUrl());
        server.stop();
    }

    /**
     * Starts a survey from the current game activity, then builds the started
     * SimpleFragmentActivity by hand, because Robolectric records started activities but does not
     * launch them.
     */
    private Activity openSurvey(String hash) throws Exception {
        Activity game = ContextUtils.getCurrentActivity();
        CGSurveyHelper.getInstance().startSurveyActivity(game, hash, new JSONObject().put("player", "p1"));
        return Robolectric.buildActivity(SimpleFragmentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static void answer(WebView page, String hash) {
        // Reports the embed token URL for this collector as starting to load; per the comment
        // above, this begins the token and response loads that end in the listener's result.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.surveymonkey.com/r/embed/sdk_token?collector=" + hash, null);
    }

    /**
     * Waits until at least count results have arrived and returns the count-th, so each call reads
     * the result its survey produced.
     */
    private String awaitResult(int count) throws Exception {
        ExampleGame.await(() -> results.size() >= count);
        return results.get(count - 1);
    }
}
