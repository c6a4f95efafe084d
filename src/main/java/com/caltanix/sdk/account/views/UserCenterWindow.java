/*
 * Shows the account user-center popup: the constructor inflates the layout, looks up its buttons
 * and text fields by resource name, wires their clicks to CGAccount and WindowManager, and reveals
 * optional buttons from account config flags. It then calls reload(), which fills the FPID line
 * and the bound-account label from the current session and sets bind, change-password and switch
 * visibility. reload() reads only session and config state and writes only view state, so it can
 * run again to refresh the window. Clicks go back through CGAccount singletons or the
 * WindowManager stack rather than opening windows here.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.support.helpshift.CGHelpshiftHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserCenterWindow extends BaseWindow {
    /**
     * Inflated for each window against the activity current at its construction.
     */
    private final View view;

    private Button closeBtn;
    private Button bindBtn;
    private Button switchBtn;
    private Button fanpageBtn;
    private TextView logoutClickable;
    private TextView fpidField;
    private TextView boundInfoField;

    private Button changePasswordBtn;
    private Button supportBtn;

    public UserCenterWindow() {
        super(inflate("fp__account_user_center"), WindowId.UserCenter);
        view = getContentView();

        // This activity only resolves id names; the click handlers fetch the current activity
        // again when they run.
        Activity activity = ContextUtils.getCurrentActivity();

        // get views instance
        closeBtn = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_close_button"));
        bindBtn = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_bind_account_button"));
        switchBtn = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_switch_account_button"));
        changePasswordBtn = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_change_password_button"));
        supportBtn = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_support_button"));
        fanpageBtn = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_fanpage_button"));
        logoutClickable = (TextView) view.findViewById(ResourceUtils.getId(activity, "fp__account_logout_clickable"));
        fpidField = (TextView) view.findViewById(ResourceUtils.getId(activity, "fp__account_fpid"));
        boundInfoField = (TextView) view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_info"));

        // Clearing the transformation method drops any text transform a button theme applies, such
        // as all-caps, so labels show as written.
        closeBtn.setTransformationMethod(null);
        bindBtn.setTransformationMethod(null);
        switchBtn.setTransformationMethod(null);
        changePasswordBtn.setTransformationMethod(null);
        supportBtn.setTransformationMethod(null);
        fanpageBtn.setTransformationMethod(null);

        // bind actions
        logoutClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is told the user center is closing before logout starts; this
                // handler does not dismiss the window itself.
                CGAccount.getInstance().onCloseUserCenter();
                CGAccount.getInstance().logout();
            }
        });

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccount.getInstance().bind();
            }
        });

        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showSwitchAccount();
            }
        });

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showChangePassword();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queued account jobs run before the close notice, and the window dismisses itself
                // directly rather than going through WindowManager.popWindow.
                CGAccount.getInstance().runJobsInQueue();
                CGAccount.getInstance().onCloseUserCenter();
                UserCenterWindow.this.dismiss();
            }
        });
        // Without the support module's helpshift helper the support button keeps its layout
        // visibility and gets no click listener.
        if (CGSdk.isModuleHelperEnabled("support", "helpshift")) {
            supportBtn.setVisibility(View.VISIBLE);
            supportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CGHelpshiftHelper.getInstance().showFAQs();
                }
            });
        }


        // make view flags
        if (CGAccount.getInstance().isEnableLogoutInUserCenter()) {
            // These flags only ever raise visibility, so with a flag off the logout text, fanpage
            // and switch views keep whatever visibility the layout gives them.
            logoutClickable.setVisibility(View.VISIBLE);
        }

        if(CGAccount.getInstance().isEnableFanpage()){
            fanpageBtn.setVisibility(View.VISIBLE);
            fanpageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read on each click, so a change to it after construction still
                    // applies, and the view intent starts from whichever activity is current at
                    // click time.
                    Uri uri = Uri.parse(CGAccount.getInstance().getFanpageUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ContextUtils.getCurrentActivity().startActivity(intent);
                }
            });
        }

        // Runs last so every field above is bound before reload() writes to it.
        reload();
    }

    @Override
    protected boolean canBeClosedByUser() {
        // Lets the user dismiss this window.
        return true;
    }

    @Override
    public void reload() {
        // Safe to call repeatedly: each call rewrites the FPID text and recomputes visibility from
        // the live session and flags.
        CGAccount cgAccount = CGAccount.getInstance();
        CGSession session = cgAccount.getSession();

        String fpidTemplate = ResourceUtils.getString(ContextUtils.getCurrentActivity(), "fp__account_usercenter_your_fpid");
        // The template needs one format specifier, for example "FPID: %s", which the session's
        // FPID fills.
        fpidField.setText(String.format(fpidTemplate, session.getFpid()));

        // make state flags
        if (cgAccount.isEnableBindAccountInUserCenter()) {
            // With the bind flag off this whole block is skipped, so the bound-info text, bind
            // button and change-password button keep their earlier state.
            CGAccountType type = session.getAccountType();
            if (type.equals(CGAccountType.Express) || type.equals(CGAccountType.Platform)) {
                // Express and Platform sessions both show as guest, with bind offered and change
                // password hidden.
                boundInfoField.setText("(" + "Guest" + ")");
                bindBtn.setVisibility(View.VISIBLE);
                changePasswordBtn.setVisibility(View.GONE);
            }else if(type.equals(CGAccountType.Email)){
                boundInfoField.setText("(" + session.getEmail() + ")");
                bindBtn.setVisibility(View.VISIBLE);
                // Change password is only raised in this branch, never lowered, so it stays as it
                // was when the flag is off.
                if (cgAccount.isEnableChangePassword()) {
                    changePasswordBtn.setVisibility(View.VISIBLE);
                }
            }else {
                // social account
                String socialName = session.getSnsName();
                boundInfoField.setText("(" +
                        type.getSocialPlatform() + ":" + (TextUtils.isEmpty(socialName) ? session.getEmail() : socialName) + ")");
                // With just one social type configured the bind button is hidden for social
                // sessions; with zero or several it is shown.
                if (this.isOnlySocialBindSupport()) {
                    bindBtn.setVisibility(View.GONE);
                } else {
                    bindBtn.setVisibility(View.VISIBLE);
                }

                //隐藏 change password 按钮
                changePasswordBtn.setVisibility(View.GONE);
            }
        }

        if (cgAccount.isEnableSwitchAccountInUserCenter()) {
            switchBtn.setVisibility(View.VISIBLE);
        }

        // Placed last so it overrides any VISIBLE set for change password above, whatever the
        // account type.
        if(!CGAccount.getInstance().showEmail){
            changePasswordBtn.setVisibility(View.GONE);
        }

    }

    // true when exactly one supported social login type is configured
    private boolean isOnlySocialBindSupport() {
        // A set collapses repeats, so ["google","google"] counts as one type and returns true,
        // while ["google","facebook"] gives two and false; a null or empty list gives zero and
        // false.
        Set<CGAccountType> types = new HashSet<>();
        List<String> list = CGSdk.getSocialTypeList();
        if(list != null && list.size() >0 ){
            for(String s : list){
                // Matching is against the lowercased enum name and is case-sensitive, so "Google"
                // or any unlisted platform string is ignored.
                if(s.equals(CGAccountType.Facebook.name().toLowerCase())){
                    types.add(CGAccountType.Facebook);
                }else if(s.equals(CGAccountType.Google.name().toLowerCase())){
                    types.add(CGAccountType.Google);
                }else if(s.equals(CGAccountType.Naver.name().toLowerCase())){
                    types.add(CGAccountType.Naver);
                }else if(s.equals(CGAccountType.Twitter.name().toLowerCase())){
                    types.add(CGAccountType.Twitter);
                }
            }
        }
        return types.size() == 1;
    }

}
