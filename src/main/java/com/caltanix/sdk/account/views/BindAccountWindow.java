/*
 * Shows the session's fpid and offers buttons to bind further social account types, plus links to
 * switch account and to bind an email. Each reload clears both button rows and rebuilds them from
 * the SDK's social type list, skipping the session's own type and types already in the bound list.
 * Three or more candidates become small logo icons, and fewer become full-width labelled buttons.
 * Each button's tag holds the lower-case type name, which both the duplicate check and the click
 * handler read back. The email link is hidden when email is bound, email display is off or the
 * session is an email account.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class BindAccountWindow extends BaseWindow {
    /**
     * Inflated for each window from the activity current at its construction.
     */
    private final View view;

    /**
     * Only one of the two rows receives buttons in a given reload; the other stays empty.
     */
    private LinearLayout mLargeLy;
    private LinearLayout mSmallLy;
    private ImageButton switchAccountButton;
    private TextView fpidText;
    private TextView bindEmailClickable;

    public BindAccountWindow() {
        super(inflate("dd__account_bind"), WindowId.BindAccount);
        view = getContentView();

        final Activity activity = ContextUtils.getCurrentActivity();
        mLargeLy = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "dd__account_bind_large_ly"));
        mSmallLy = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "dd__account_bind_small_ly"));
        switchAccountButton = (ImageButton) view.findViewById(ResourceUtils.getId(activity, "fp__account_switch_account_button"));
        fpidText = (TextView) view.findViewById(ResourceUtils.getId(activity, "fp__account_fpid"));
        bindEmailClickable = (TextView) view.findViewById(ResourceUtils.getId(activity, "fp__account_bind_email_clickable"));

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });
        // Fills the window once at construction; BaseWindow.showAtLocation reloads it again each
        // time it is shown.
        reload();
    }
    
    /**
     * Resource names come from the lower-case enum name: for a type X, the logo is
     * dd__account_x_logo, the background dd__account_x_lg_bt and the label dd__account_bind_x.
     */
    private void addLargeBt(final Activity activity, CGAccountType type) {

        // Skips a type whose tag is already in the row, so repeated calls add no duplicates.
        if (isInLayout(type.name().toLowerCase(), mLargeLy)) {
            return;
        }

        String accountName = type.name().toLowerCase();

        Button bt = new Button(activity);
        String logoName = String.format("dd__account_%s_logo", accountName);

        Drawable topDrawable = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, logoName));
        // setCompoundDrawables draws using the drawable's own bounds, so they are set here to its
        // minimum size before the logo is placed on the left.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        bt.setCompoundDrawables(topDrawable, null, null, null);

        // 设置按钮高、宽
        int height = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_bt_height"));
        LinearLayout.LayoutParams btLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        int marginTop = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_margin_top"));
        btLP.setMargins(0, marginTop,0 ,0);
        bt.setLayoutParams(btLP);

        // 设置按钮背景
        bt.setBackgroundResource(ResourceUtils.getDrawableId(activity, String.format("dd__account_%s_lg_bt", accountName)));

        int padding = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_padding"));
        bt.setPadding(padding, 0, padding, 0);
        bt.setText(ResourceUtils.getString(activity, String.format("dd__account_bind_%s", accountName)));
        bt.setTag(accountName);
        //全局设置按钮文字样式
        bt.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "dd__black")));
        bt.setTypeface(Typeface.DEFAULT_BOLD);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read back from the tag, and fromString parses the lower-case name
                // stored there.
                CGAccountType accountType = CGAccountType.fromString(bt.getTag().toString());
                CGAccount.getInstance().bind(accountType);
            }
        });

        mLargeLy.addView(bt);
    }

    private void addSmallBt(final Activity activity, CGAccountType type) {

        if (isInLayout(type.name().toLowerCase(), mSmallLy)) {
            return;
        }

        String accountName = type.name().toLowerCase();

        ImageView iv = new ImageView(activity);
        iv.setImageResource(ResourceUtils.getDrawableId(activity, String.format("dd__account_%s_logo", accountName)));

        LinearLayout.LayoutParams btLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top-margin dimension is reused as left and right margin to space the icons
        // horizontally.
        int margin = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_margin_top"));
        btLP.setMargins(margin, 0, margin, 0);
        iv.setLayoutParams(btLP);

        iv.setBackgroundResource(ResourceUtils.getDrawableId(activity, String.format("dd__account_%s_lg_bt", accountName)));

        int padding = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_small_buttons_button_padding"));
        iv.setPadding(padding, padding, padding, padding);
        iv.setTag(accountName);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGAccountType accountType = CGAccountType.fromString(iv.getTag().toString());
                CGAccount.getInstance().bind(accountType);
            }
        });

        mSmallLy.addView(iv);
    }
    
    /**
     * Matches by tag and relies on every child having a tag, as all children added by this class
     * do.
     */
    private boolean isInLayout(String type, ViewGroup ly) {
        int childCount = ly.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            String child = ly.getChildAt(i).getTag().toString();
            if (type.equals(child)) {
                return true;
            }
        }
        return false;
    }

    private void setButtonsVisibility() {
        final Activity activity = ContextUtils.getCurrentActivity();
        // The session's own account type is compared against each listed type below so that it is
        // never offered for binding.
        CGAccountType accountType = CGAccount.getInstance().getSession().getAccountType();
        // The account type of current session is also included in the array.
        List<String> accounts = CGSdk.getSocialTypeList();
        List<String> filterAccount = new ArrayList();
        List<String> boundAccounts = CGSdk.getSocialBindList();
        // A type is offered only when the bound list exists, its mapped name is not empty and that
        // name is not yet bound; with a null bound list nothing is offered.
        for (String ac : accounts) {
            CGAccountType account = CGAccountType.fromString(ac);
            String name = CGAccountType.fromAccountType(account);
            if(account.equals(accountType)) {
                continue;
            }
            if (boundAccounts  != null
                    && !TextUtils.isEmpty(name)
                    && !boundAccounts.contains(name)) {
                filterAccount.add(ac);
            }
        }
        // The else branch runs only when the session is not an email account, so when it is
        // reached the link is always shown.
        if ((boundAccounts != null && boundAccounts.contains("email"))
                || !CGAccount.getInstance().showEmail
                || accountType.equals(CGAccountType.Email)) {
            bindEmailClickable.setVisibility(View.GONE);
        } else if (!accountType.equals(CGAccountType.Email)) {
            bindEmailClickable.setVisibility(View.VISIBLE);
        }

        // For example, three unbound types give three small icons in one row, while two give two
        // stacked full-width buttons.
        if (filterAccount.size() >= 3) {
            for (String type : filterAccount) {
                addSmallBt(activity, CGAccountType.fromString(type));
            }
        } else if(filterAccount.size() < 3) {
            for (String type : filterAccount) {
                addLargeBt(activity, CGAccountType.fromString(type));
            }
        }
    }

    @Override
    public void reload() {
        // Clearing both rows first removes buttons for types that have since been bound. It also
        // stops a type from appearing in both rows when the candidate count crosses the threshold.
        mLargeLy.removeAllViews();
        mSmallLy.removeAllViews();
        CGSession session = CGAccount.getInstance().getSession();

        Activity activity = ContextUtils.getCurrentActivity();
        String label = ResourceUtils.getString(activity, "fp__account_usercenter_your_fpid");
        // The label resource is used as a format pattern, with the session's fpid as its argument.
        fpidText.setText(String.format(label, session.getFpid()));

        // The switch-account button is hidden while the user center window is anywhere on the
        // stack.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            switchAccountButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }

        setButtonsVisibility();
    }
}
