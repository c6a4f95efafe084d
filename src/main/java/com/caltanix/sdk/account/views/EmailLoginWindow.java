/*
 * Collects an email and password, checks them locally, and passes valid pairs to CGAccount login
 * as an email account; a link opens the reset-password window. Invalid input shows a short toast
 * and returns without any login call. Unlike the base window, this one can be closed by back even
 * when it is the only window on the stack.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class EmailLoginWindow extends BaseWindow {
    /**
     * Minimum password length in characters: "12345" is rejected, and "123456" is accepted.
     */
    private static final int MIN_PASSWORD_LEN = 6;
    /**
     * Inflated for each window against the activity current at its construction.
     */
    private final View view;

    public EmailLoginWindow() {
        super(inflate("fp__account_email_login"), WindowId.EmailLogin);
        view = getContentView();

        final Activity activity = ContextUtils.getCurrentActivity();
        final EditText emailField = (EditText) view.findViewById(ResourceUtils.getId(activity, "fp__account_email_field"));
        final EditText passwordField = (EditText)view.findViewById(ResourceUtils.getId(activity, "fp__account_password_field"));
        Button loginButton = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_email_login_button"));
        TextView resetPasswordView = (TextView) view.findViewById(ResourceUtils.getId(activity, "fp__account_reset_password_clickable"));

        // With no transformation, the button label is shown exactly as written rather than changed
        // by the theme, for example into capitals.
        loginButton.setTransformationMethod(null);

        // Each window starts with empty fields.
        emailField.setText("");
        passwordField.setText("");
        // Focus starts on the email field.
        emailField.requestFocus();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // Email is checked first, so when both inputs are bad only the email toast
                // appears.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,
                                    ResourceUtils.getString(activity, "fp__account_error_invalid_email"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Length is counted on the raw text with no trimming, so spaces count toward the
                // six characters, and there is no upper limit.
                if (password.length() < MIN_PASSWORD_LEN) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,
                                    ResourceUtils.getString(activity, "fp__account_error_min_password_len"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                
                // Keys are "email" and "password"; values are passed exactly as typed.
                Map<String, String> args = new HashMap<String, String>();
                args.put("email", email);
                args.put("password", password);
                CGAccount.getInstance().login(CGAccountType.Email, args);
            }
        });

        resetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.ResetPassword);
            }
        });
    }

    @Override
    protected boolean canBeClosedByUser() {
        // User is able to close the window by hitting the back button when the window is shown as
        // the bottom window on the stack.
        return true;
    }
}
