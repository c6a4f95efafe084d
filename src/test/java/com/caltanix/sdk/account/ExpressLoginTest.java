/*
 * Follows a guest through express login, a direct passport call, the user center's bind window and
 * logout. Calls go through CGSdk.callApi by name and through the window's buttons. The account
 * listener's told list records the results and is checked whole at the end, along with the cleared
 * user and session.
 */
package com.caltanix.sdk.account;

import static com.caltanix.sdk.account.AccountGames.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExpressLoginTest {

    @Test
    public void guestLoginStartsTheSessionAndLogoutEndsIt() throws Exception {
        AccountGames.start();
        CGSdk.callApi("account.showLogin", null);
        // the window takes its layout's width, though inflated without a parent
        shadowOf(Looper.getMainLooper()).idle();
        View window = AccountGames.find("fp__account_express_login_button").getRootView();
        // The width must be at least 300dp in pixels; for example, at a density of 2.0 that is 600
        // px. This shows the layout's width held even without a parent.
        assertTrue(window.getMeasuredWidth() >= 300 * window.getResources().getDisplayMetrics().density);
        AccountGames.enter("fp__account_express_login_button");
        AccountGames.awaitTold(1);
        assertEquals("login 300001 Express", told.get(0));
        assertEquals("300001", ContextUtils.getCurrentUser().getUid());
        String created = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "created_ts", null);
        // created_ts holds JSON whose fpid is the guest's id.
        assertEquals("300001", new JSONObject(created).getString("fpid"));

        // a method name built at runtime is the guest sign-in too: passport gets the guid
        Map<String, String> params = new HashMap<>();
        // new String gives an instance that is not the interned literal, so the request is
        // recognised only if the method name is compared by content.
        params.put("method", new String("express_signin"));
        PassportRequest.sendRequest(params, new PassportRequest.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                told.add("express " + data.optString("fpid"));
            }

            @Override
            public void onError(CGError error) {
                told.add("error " + error);
            }
        });
        // The second told line is the fpid from this direct call, added by its callback.
        AccountGames.awaitTold(2);

        // the bind window opens without a bound list too; the user center's logout ends it
        CGSdk.callApi("account.showUserCenter", null);
        assertEquals("Your ID: 300001", AccountGames.text("fp__account_fpid"));
        // With a null bind list, the bind window must still open and show the email option.
        CGSdk.setSocialBindList(null);
        AccountGames.enter("fp__account_bind_account_button");
        assertEquals(View.VISIBLE, AccountGames.find("fp__account_bind_email_clickable").getVisibility());
        AccountGames.enter("com_caltanix_sdk_account_back_button");
        AccountGames.enter("fp__account_logout_clickable");
        // Going back from the bind window and logging out from the user center tells the game
        // first that the center closed, then logout.
        assertEquals(List.of("login 300001 Express", "express 300001", "user center closed", "logout"), told);
        assertNull(ContextUtils.getCurrentUser());
        assertNull(CGAccount.getInstance().getSession());
        AccountGames.server.stop();
    }
}
