/*
 * Keeps one stack of account popup windows and shows only the top one, centered on the current
 * activity's content view. pushWindow hides the old top before showing the new one, popWindow
 * dismisses the top and reshows the next, and clearWindows hides all and empties the stack.
 * Account callbacks for login, bind and password flows adjust the stack and toast a message, while
 * onPause and onResume hide and reshow the top across activity lifecycle changes. The mIsLogin
 * flag marks a login in progress on the main login window, holding it hidden in onResume until
 * onLoginError or onLoginSuccess resolves it.
 */
package com.caltanix.sdk.account.views;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.Iterator;
import java.util.Stack;

public class WindowManager {
    private static final String LOG_TAG = "WindowManager";
    /**
     * Created eagerly at class load; every caller shares this one stack and flag.
     */
    private static final WindowManager instance = new WindowManager();

    private static CGLogUtil mLogUtil = new CGLogUtil("account", LOG_TAG);

    /**
     * Only the top entry is on screen; entries below were hidden when something was pushed over
     * them.
     */
    private Stack<BaseWindow> windowStack;

    /**
     * Set by setIsLogin while a login request is pending; read by onResume and onLoginError only
     * when the top window is MainLogin.
     */
    private boolean mIsLogin = false;

    private WindowManager() {
        windowStack = new Stack<BaseWindow>();
    }

    /**
     * Scans the whole stack, so a match at any depth counts, not just the top.
     */
    private boolean isWindowInStack(WindowId windowId) {
        Iterator<BaseWindow> iterator = windowStack.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id.equals(windowId)) {
                return true;
            }
        }
        return false;
    }

    public static WindowManager getInstance() {
        return instance;
    }

    /**
     * Windows are hidden, not dismissed, before the stack is emptied.
     */
    protected void clearWindows() {
        for (BaseWindow window : windowStack) {
            window.hide();
        }
        windowStack.clear();
    }

    public boolean getIsLogin() {
        return mIsLogin;
    }

    public int getStackSize() {
        return windowStack.size();
    }

    public boolean isBindAccountWithEmailInStack() {
        return isWindowInStack(WindowId.BindAccountWithEmail);
    }

    public boolean isChangePasswordInStack() {
        return isWindowInStack(WindowId.ChangePassword);
    }

    public boolean isMainLoginInStack() {
        // An email login window also counts as main login here.
        return isWindowInStack(WindowId.MainLogin) || isWindowInStack(WindowId.EmailLogin);
    }

    public boolean isResetPasswordInStack() {
        return isWindowInStack(WindowId.ResetPassword);
    }

    public boolean isUserCenterInStack() {
        return isWindowInStack(WindowId.UserCenter);
    }

    public void onBindAccountError(CGError error) {
        // Each check calls back() on whatever is on top at that moment; with both windows present
        // the top gets back() twice, and the second check sees the stack as the first left it.
        if (isBindAccountWithEmailInStack()) {
            if (!windowStack.empty()) {
                BaseWindow window = windowStack.peek();
                window.back();
            }
        }

        if (isUserCenterInStack()) {
            if (!windowStack.empty()) {
                BaseWindow window = windowStack.peek();
                window.back();
            }
        }

        // Logs a RUM failure record with the error code and the error's JSON before the toast.
        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.m)
                .methodName("onBindAccountError")
                .eTag("account-bind-callback")
                .currentState("fail")
                .errorCode(error.getErrCode())
                .logs("onBindAccountError error ： " + error.toJsonString())
                .build());

        Context context = ContextUtils.getCurrentActivity();
        // The toast text is looked up by error code, not taken from the error object.
        String errMsg = CGError.getLocalizedErrorMsg(error.getErrCode());
        Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
    }

    public void onBindAccountSuccess() {
        // Mirrors the error path: back() once per matching window type, then a localized success
        // toast.
        if (isBindAccountWithEmailInStack()) {
            BaseWindow window = windowStack.peek();
            window.back();
        }

        if (isUserCenterInStack()) {
            BaseWindow window = windowStack.peek();
            window.back();
        }

        Context context = ContextUtils.getCurrentActivity();
        String bindSuccess = ResourceUtils.getString(context, "fp__account_bind_success");
        Toast.makeText(context, bindSuccess, Toast.LENGTH_LONG).show();
    }

    public void onChangePasswordError(CGError error) {
        // Password callbacks go to static handlers on the window classes, leaving the stack
        // untouched here.
        ChangePasswordWindow.onChangePasswordError(error);
    }

    public void onChangePasswordPending(String email) {
        ChangePasswordWindow.onChangePasswordPending(email);
    }

    public void onLoginError(CGError error) {
        // Only a MainLogin top with a login in progress is reshown, since onResume held it hidden;
        // the flag is cleared so later resumes show it normally.
        BaseWindow window = windowStack.peek();
        if (window.id.equals(WindowId.MainLogin)) {
            if (mIsLogin) { //中间过渡页时收到失败的回调，就显示出来
                window.showAtLocation((View) ContextUtils.getCurrentActivity()
                        .getWindow().getDecorView()
                        .findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                mIsLogin = false;
            }
        }

        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.m)
                .methodName("onLoginError")
                .eTag("account-login-callback")
                .currentState("fail")
                .errorCode(error.getErrCode())
                .logs("onLoginError error ： " + error.toJsonString())
                .build());

        Context context = ContextUtils.getCurrentActivity();
        String errMsg = CGError.getLocalizedErrorMsg(error.getErrCode());
        Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
    }

    public void onLoginSuccess() {
        // The flag is cleared before the windows so a later onResume does not hold back a new
        // MainLogin.
        mIsLogin = false;
        clearWindows();
    }

    public void onLogout() {
        clearWindows();
    }

    public void onPause() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("onPause")
                .build());
        // hide current window
        if (windowStack.size() != 0) {
            // Only the top needs hiding; the rest were hidden when covered.
            BaseWindow window = windowStack.peek();
            window.hide();
        }
    }

    public void onResetPasswordError(CGError error) {
        ResetPasswordWindow.onResetPasswordError(error);
    }

    public void onResetPasswordPending(String email) {
        ResetPasswordWindow.onResetPasswordPending(email);
    }

    public void onResume() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("onResume()")
                .build());
        // show current window
        View view = ContextUtils.getCurrentActivity()
                .getWindow().getDecorView()
                .findViewById(android.R.id.content);
        
        if (windowStack.size() != 0) {
            // If the content view is not on screen yet, this retries every 1500 ms with no limit,
            // rechecking the stack each time, so an emptied stack ends the retries.
            if (!view.isShown()) { //界面还未显示, 因此这里延时重试
                // new Handler() binds to the calling thread's looper, so the retry runs on that
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onResume();
                    }
                }, 1500); //1.5s
            } else {
                BaseWindow window = windowStack.peek();
                // While a login is pending on MainLogin it stays hidden; onLoginSuccess clears the
                // stack, and onLoginError reshows it.
                if (window.id.equals(WindowId.MainLogin)) {
                    if (mIsLogin) { //在中间过渡页时，不显示，等待结果，成功时，清空队列，失败时，会有弹窗
                        return;
                    }
                }
                window.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        }
    }

    protected void popWindow() {
        if (windowStack.isEmpty()) {
            return;
        }

        // The top is dismissed before removal, unlike push, which only hides, so a popped window
        // is not reused.
        windowStack.peek().dismiss();
        windowStack.pop();

        if (!windowStack.isEmpty()) {
            displayWindow(windowStack.peek());
        }
    }

    protected void pushWindow(BaseWindow window) {
        if (!windowStack.isEmpty()) {
            // The covered window is hidden rather than dismissed so popWindow can show it again.
            windowStack.peek().hide();
        }
        windowStack.add(window);
        displayWindow(window);
    }

    public void setIsLogin(boolean login) {
        mIsLogin = login;
    }

    public void showAccountMismatch() {
        showWindow(WindowId.AccountMismatch);
    }

    public void showBind() {
        showWindow(WindowId.BindAccount);
    }

    public void showChangePassword() {
        showWindow(WindowId.ChangePassword);
    }

    public void showEmailAccount() {
        showWindow(WindowId.EmailLogin);
    }

    public void showLogin() {
        showWindow(WindowId.MainLogin);
    }

    public void showSwitchAccount() {
        showWindow(WindowId.SwitchAccount);
    }

    public void showSwitchToBoundAccount() {
        showWindow(WindowId.SwitchToBoundAccount);
    }

    public void showUserCenter() {
        showWindow(WindowId.UserCenter);
    }

    protected void showWindow(WindowId windowId) {
        // A new window is made only when the top differs from the requested id, so repeated calls
        // do not stack copies, though an id lower in the stack still gets a new instance pushed.
        if (windowStack.isEmpty() || !windowStack.peek().id.equals(windowId)) {
            pushWindow(BaseWindow.createWindowById(windowId));
        }
    }

    private void displayWindow(BaseWindow window) {
        // Anchors to android.R.id.content of the activity current at display time, centered with
        // zero offsets.
        window.showAtLocation((View) ContextUtils.getCurrentActivity()
                .getWindow().getDecorView()
                .findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

}
