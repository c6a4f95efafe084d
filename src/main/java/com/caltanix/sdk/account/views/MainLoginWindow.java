package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.HashMap;

/**
 * The first login window: play as a guest (express), log in or register with email, or sign in
 * with one of the account config's social types.
 */
public class MainLoginWindow extends BaseWindow {

    public MainLoginWindow() {
        this(WindowId.MainLogin);
    }

    /**
     * The login choices as the window of this id offers them; only the main login has the guest.
     */
    MainLoginWindow(WindowId id) {
        super(inflate("fp__account_main_login"), id);

        Activity activity = ContextUtils.getCurrentActivity();
        View view = getContentView();
        Button expressButton = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_express_login_button"));
        Button emailButton = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_email_account_button"));
        Button registerButton = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_register_button"));
        LinearLayout socialLayout = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "fp__account_social_login_ly"));

        expressButton.setVisibility(id.equals(WindowId.MainLogin) ? View.VISIBLE : View.GONE);
        expressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(CGAccountType.Express);
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.EmailLogin);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.Register);
            }
        });
        for (String name : CGSdk.getSocialTypeList()) {
            final CGAccountType type = CGAccountType.fromString(name);
            Button button = new Button(activity);
            button.setText(type.getSocialPlatform());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(type);
                }
            });
            socialLayout.addView(button);
        }
    }

    private void login(CGAccountType type) {
        // The main login waits for the result hidden while a platform's sign-in screen is shown;
        // WindowManager shows it again if the login fails.
        WindowManager.getInstance().setIsLogin(id.equals(WindowId.MainLogin));
        CGAccount.getInstance().login(type, new HashMap<String, String>());
    }
}
