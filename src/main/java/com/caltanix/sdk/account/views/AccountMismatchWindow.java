package com.caltanix.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

/**
 * Tells the player that the signed-in account is not the game's player; OK closes it.
 */
public class AccountMismatchWindow extends BaseWindow {

    public AccountMismatchWindow() {
        super(inflate("fp__account_message"), WindowId.AccountMismatch);
        setMessage(getContentView(), "fp__account_mismatch", "fp__account_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    /**
     * Sets the named texts of fp__account_message's message and button; returns the button.
     */
    static Button setMessage(View view, String textName, String buttonName) {
        TextView text = (TextView) view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__account_message_text"));
        Button button = (Button) view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "fp__account_message_button"));
        text.setText(ResourceUtils.getString(ContextUtils.getCurrentActivity(), textName));
        button.setText(ResourceUtils.getString(ContextUtils.getCurrentActivity(), buttonName));
        return button;
    }
}
