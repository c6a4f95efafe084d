/*
 * Base for the SDK's account popups: each subclass inflates a layout, passes it here, and is
 * navigated through a WindowManager stack. The operation field records whether closing was
 * requested through back or hide. dismiss closes the popup only when one of these is set, and
 * otherwise turns the call into a back navigation. Each call to showAtLocation reloads the
 * window's content.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public abstract class BaseWindow extends PopupWindow {
    private enum Operation {
        None,
        Back,
        Hide
    }

    private View view;
    private Operation operation;

    protected WindowId id;

    public BaseWindow(View view, WindowId id) {
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view = view;
        this.id = id;
        operation = Operation.None;

        setBackgroundDrawable(null);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        // Touches outside the content view's hit rectangle are consumed, so with outside touch
        // disabled they neither reach the content nor close the window.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                BaseWindow.this.view.getHitRect(rect);
                return !rect.contains((int) event.getX(), (int) event.getY());
            }
        });

        final Activity activity = ContextUtils.getCurrentActivity();
        ImageButton backButton = (ImageButton) view.findViewById(
                ResourceUtils.getId(activity, "com_caltanix_sdk_account_back_button"));
        // With an empty stack the back button keeps its space but is hidden, and the constructor
        // returns before attaching a click listener.
        if (backButton != null) {
            if (WindowManager.getInstance().getStackSize() < 1) {
                backButton.setVisibility(View.INVISIBLE);
                return;
            }

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
    }

    /**
     * The named layout inflated against the current activity.
     */
    protected static View inflate(String layoutName) {
        Activity activity = ContextUtils.getCurrentActivity();
        return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, layoutName), null);
    }

    /**
     * Subclasses return true to let back close the window even when it is the only one on the
     * stack.
     */
    protected boolean canBeClosedByUser() {
        return false;
    }

    protected void back() {
        // With no window beneath and no user-close permission this does nothing and the window
        // stays open. Setting Back first makes any dismiss call that follows really close the
        // popup instead of re-entering back.
        if (WindowManager.getInstance().getStackSize() > 1 || canBeClosedByUser()) {
            setOperation(Operation.Back);
            WindowManager.getInstance().popWindow();
        }
    }

    protected void hide() {
        setOperation(Operation.Hide);
        dismiss();
    }

    public void reload() {}

    private synchronized void setOperation(Operation operation) {
        this.operation = operation;
    }

    public static BaseWindow createWindowById(WindowId wid) {
        switch (wid) {
            case MainLogin: return new MainLoginWindow();
            case EmailLogin: return new EmailLoginWindow();
            case Register: return new RegisterWindow();
            case BindAccount: return new BindAccountWindow();
            case BindAccountWithEmail: return new BindAccountWithEmailWindow();
            case ResetPassword: return new ResetPasswordWindow();
            case ChangePassword: return new ChangePasswordWindow();
            case SwitchAccount: return new SwitchAccountWindow();
            case UserCenter: return new UserCenterWindow();
            case SwitchToBoundAccount: return new SwitchToBoundAccountWindow();
            case AccountMismatch: return new AccountMismatchWindow();
            // Ids not listed give null.
            default: return null;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        reload();
    }

    @Override
    public void dismiss() {
        // None means the dismissal was not started by back or hide, so it becomes a back
        // navigation, which may leave the window open.
        if (!operation.equals(Operation.None)) {
            super.dismiss();

            // The operation has been performed. Reset the operation so that the window being shown
            // again can call this method to back itself when back button is hit.
            setOperation(Operation.None);
        } else {
            back();
        }
    }
}
