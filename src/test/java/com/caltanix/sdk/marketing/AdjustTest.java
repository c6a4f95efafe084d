/*
 * Checks that Adjust event tracking gives the same calls through CGAdjustHelper and through
 * CGAdjustWrapper, by comparing the whole Adjust.sent list. The list starts with the onCreate call
 * recorded when the game was installed.
 */
package com.caltanix.sdk.marketing;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.caltanix.sdk.unity3d.CGAdjustWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {

    @Test
    public void eventsWithAndWithoutParametersAreTrackedThroughTheHelperAndTheWrapper() throws Exception {
        MarketingGames.install().stop();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "5");
        CGAdjustHelper.getInstance().adjustTrackEvent("tok1");
        CGAdjustHelper.getInstance().adjustTrackEvent("tok2", params);
        CGAdjustWrapper.adjustTrackEvent("tok3");
        // The wrapper parses the JSON string into event parameters. An empty string yields an
        // empty map, the same result as the overload without parameters.
        CGAdjustWrapper.adjustTrackEvent("tok4", "{\"level\":7,\"mode\":\"pvp\"}");
        CGAdjustWrapper.adjustTrackEvent("tok5", "");
        assertEquals(List.of("onCreate adj-example-token sandbox", "trackEvent tok1 {}", "trackEvent tok2 {level=5}",
                "trackEvent tok3 {}", "trackEvent tok4 {level=7, mode=pvp}", "trackEvent tok5 {}"), Adjust.sent);
    }
}
