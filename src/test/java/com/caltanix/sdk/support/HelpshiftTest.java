/*
 * Checks the Helpshift support screens around player login. Before login showFAQs starts nothing.
 * After login, the FAQs carry one contact flow per category taken from resources, tagged with the
 * player's tags. The conversation carries the player's metadata, and a handled push shows up at
 * the delegate as an unread server count. Screens are read as started intents through
 * Robolectric's activity shadow, and the count arrives only after the main looper is idled.
 */
package com.caltanix.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.caltanix.example.ExampleGame;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.support.helpshift.CGHelpshiftHelper;
import com.caltanix.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftTest {

    @Test
    public void faqsConversationAndUnreadCountAfterLogin() throws Exception {
        StandInServer server = ExampleGame.startServer();
        Activity game = ExampleGame.launch(server.getBaseUrl() + "/api/config").get();
        ExampleGame.awaitTold("install:");
        CGHelpshiftHelper helpshift = CGHelpshiftHelper.getInstance();
        // Drops what the launch started, so getNextStartedActivity below sees only what the
        // support calls start.
        shadowOf(game).clearNextStartedActivities();

        // login-gated: nothing opens before the player logs in
        assertFalse(CGSdk.isModuleEnabled("support"));
        helpshift.showFAQs();
        assertNull(shadowOf(game).getNextStartedActivity());

        CGSdk.logUserLogin("player-1");
        UserInfo info = new UserInfo("player-1");
        // These values feed the metadata and the player tags checked below.
        info.update("s1", "role-9", "Hero", "12", "3", true);
        CGSdk.logUserInfoUpdate(info);

        // FAQs: one contact-us flow per category, each carrying its category's tag
        helpshift.showFAQs();
        Intent faqs = shadowOf(game).getNextStartedActivity();
        // support_mode is 0 for the FAQ screen and 1 for the conversation, as the two asserts
        // show; the default -1 would mean the extra is missing.
        assertEquals(0, faqs.getIntExtra("support_mode", -1));
        String[] categories = game.getResources().getStringArray(R.array.helpshift_categories);
        String[] tags = game.getResources().getStringArray(R.array.helpshift_tags);
        // The flows extra is a JSON array string with one entry per category, in the same order as
        // the helpshift_categories and helpshift_tags resources.
        JSONArray flows = new JSONArray(faqs.getStringExtra("flows"));
        assertEquals(categories.length, flows.length());
        for (int i = 0; i < flows.length(); i++) {
            JSONObject flow = flows.getJSONObject(i);
            assertEquals(categories[i], flow.getString("label"));
            JSONObject metadata = flow.getJSONObject("config").getJSONObject("hs-custom-metadata");
            // Each flow's tags are the two player tags followed by its own category tag; for
            // example, flow 0 ends with tags[0].
            assertEquals(new JSONArray(List.of("Paid User", "vip3", tags[i])).toString(), metadata.getJSONArray("hs-tags").toString());
        }

        // the conversation carries the player's metadata
        helpshift.showConversation();
        Intent conversation = shadowOf(game).getNextStartedActivity();
        assertEquals(1, conversation.getIntExtra("support_mode", -1));
        JSONObject metadata = new JSONObject(conversation.getStringExtra("config")).getJSONObject("hs-custom-metadata");
        assertEquals("player-1", metadata.getString("Funplus ID"));
        assertEquals("role-9", metadata.getString("Game User ID"));
        assertEquals("Hero", metadata.getString("Game User Name"));
        // "1001" is none of the values passed in with the player info.
        assertEquals("1001", metadata.getString("Game ID"));

        // a Helpshift push is an unread message; its count reaches the delegate
        final List<String> counts = new ArrayList<>();
        helpshift.setDelegate(new CGHelpshiftHelper.Delegate() {
            @Override
            public void unreadServerCount(int count) {
                counts.add("server " + count);
            }

            @Override
            public void unreadCacheCount(int count) {
                counts.add("cache " + count);
            }
        });
        // An empty Bundle is enough for handlePush to count one unread message.
        helpshift.handlePush(game, new Bundle());
        // With false, the delegate receives only the server count, which is 1 after the single
        // push.
        helpshift.RequestUnreadMessageCount(false);
        // Runs what is queued on the main looper, which is where the count reaches the delegate,
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("server 1"), counts);
        server.stop();
    }
}
