package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

/**
 * A window of the email form (fp__account_email_form): a title, the email and password fields
 * and one button. The fields shown are checked as EmailLoginWindow checks them, the email first,
 * and only the first fault is shown, before the input is submitted.
 */
abstract class EmailFormWindow extends BaseWindow {
    private static final int MIN_PASSWORD_LEN = 6;

    protected final EditText emailField;
    protected final EditText passwordField;
    protected final EditText newPasswordField;

    EmailFormWindow(WindowId id, String titleName, String buttonName) {
        super(inflate("fp__account_email_form"), id);

        final Activity activity = ContextUtils.getCurrentActivity();
        View view = getContentView();
        TextView title = (TextView) view.findViewById(ResourceUtils.getId(activity, "fp__account_form_title"));
        Button button = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__account_submit_button"));
        emailField = (EditText) view.findViewById(ResourceUtils.getId(activity, "fp__account_email_field"));
        passwordField = (EditText) view.findViewById(ResourceUtils.getId(activity, "fp__account_password_field"));
        newPasswordField = (EditText) view.findViewById(ResourceUtils.getId(activity, "fp__account_new_password_field"));

        title.setText(ResourceUtils.getString(activity, titleName));
        button.setText(ResourceUtils.getString(activity, buttonName));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                if (emailField.isShown() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    tell(ResourceUtils.getString(activity, "fp__account_error_invalid_email"));
                    return;
                }
                for (EditText field : new EditText[]{passwordField, newPasswordField}) {
                    if (field.isShown() && field.getText().length() < MIN_PASSWORD_LEN) {
                        tell(ResourceUtils.getString(activity, "fp__account_error_min_password_len"));
                        return;
                    }
                }
                submit(email, passwordField.getText().toString());
            }
        });
    }

    /**
     * Sends the checked input on.
     */
    protected abstract void submit(String email, String password);

    static void tell(String text) {
        Toast.makeText(ContextUtils.getCurrentActivity(), text, Toast.LENGTH_LONG).show();
    }

    static void tellError(CGError error) {
        tell(CGError.getLocalizedErrorMsg(error.getErrCode()));
    }

    /**
     * Tells the named text with the email, and steps back from the window if it is showing.
     */
    static void tellPending(EmailFormWindow window, String textName, String email) {
        tell(String.format(ResourceUtils.getString(ContextUtils.getCurrentActivity(), textName), email));
        if (window != null && window.isShowing()) {
            window.back();
        }
    }
}
