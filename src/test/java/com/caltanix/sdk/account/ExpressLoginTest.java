package com.caltanix.sdk.account;

import static com.caltanix.sdk.account.AccountGames.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpressLoginTest {

    @Test
    public void guestLoginStartsTheSessionAndLogoutEndsIt() throws Exception {
        AccountGames.start();
        CGSdk.callApi("account.showLogin", null);
        // the window takes its layout's width, though inflated without a parent
        shadowOf(Looper.getMainLooper()).idle();
        View window = AccountGames.find("fp__account_express_login_button").getRootView();
        assertTrue(window.getMeasuredWidth() >= 300 * window.getResources().getDisplayMetrics().density);
        AccountGames.enter("fp__account_express_login_button");
        AccountGames.awaitTold(1);
        assertEquals("login 300001 Express", told.get(0));
        assertEquals("300001", ContextUtils.getCurrentUser().getUid());
        String created = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "created_ts", null);
        assertEquals("300001", new JSONObject(created).getString("fpid"));

        // the user center's logout ends it
        CGSdk.callApi("account.showUserCenter", null);
        assertEquals("Your ID: 300001", AccountGames.text("fp__account_fpid"));
        AccountGames.enter("fp__account_logout_clickable");
        assertEquals(List.of("login 300001 Express", "user center closed", "logout"), told);
        assertNull(ContextUtils.getCurrentUser());
        assertNull(CGAccount.getInstance().getSession());
        AccountGames.server.stop();
    }
}
