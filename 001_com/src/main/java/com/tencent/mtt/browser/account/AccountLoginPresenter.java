/*
 * Runs a login flow through a small state machine and shows its loading and result dialogs.
 * Subclasses supply the account work: ticket checks, password and verify-code submission, and
 * refresh handling. The public entry points move the state through changeState, which allows only
 * certain transitions and posts a matching UI message. Those messages run at once on the main
 * thread, or are coalesced through a main-looper Handler from other threads, so dialog and
 * listener work reached that way runs on the UI thread. Results arrive through onLoginMessage and
 * onCaptchaImage; both are forwarded to the LoginCallback and turned into a result dialog, and
 * dismissing that dialog returns the state to default.
 */
package com.tencent.mtt.browser.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.net.NetworkUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.browser.event.LoginEventHub;
import com.tencent.mttkankan.R;

import java.util.ArrayList;

public abstract class AccountLoginPresenter implements LoginEventHub.LoginEventListener
{
    /**
     * A flow normally goes DEFAULT, READY, PRE_LOGIN, LOGINING; SHOWING_RESULT can be reached only
     * from READY or PRE_LOGIN, and DEFAULT can be reached from any state.
     */
    static final byte STATE_DEFAULT = 0;
    static final byte STATE_READY = 1;
    static final byte STATE_PRE_LOGIN = 2;
    static final byte STATE_LOGINING = 3;
    static final byte STATE_SHOWING_RESULT = 4;

    /**
     * Codes passed to postMessage and dispatchMessage; CHECK_STATE only closes the loading dialog
     * and does not notify the listener.
     */
    static final int MSG_SHOW_DIALOG = 0;
    static final int MSG_DISMISS_DIALOG = 1;
    static final int MSG_SHOW_RESULT = 2;
    static final int MSG_LOGIN_CANCELLED = 3;
    static final int MSG_CHECK_STATE = 4;

    protected Context context;
    // 上下文
    protected LoginCallback callback = null;
    // 回调接口
    protected LoginListener listener = null;
    // 结果监听接口
    protected byte state = 0;
    /**
     * Holds the loading dialog only while it is shown; dismissLoadingDialog sets it back to null,
     * so the next showLoadingDialog builds a fresh one.
     */
    protected BaseDialog dialog = null;
    LoginEventHub eventHub = null;
    /**
     * Text for the next loading dialog; dismissLoadingDialog restores the default string, so a
     * value set through setLoadingText lasts for one dialog only.
     */
    public String loadingText = ResourceUtils.getString(R.string.account_login_dialog_load);
    public boolean enabled = true;
    /**
     * Set to true when startLogin submits its credentials, and back to false when either retry
     * method starts.
     */
    protected boolean busy = false;
    /**
     * Last retCode seen by onLoginMessage; dispatchResult later hands it to listener.onResult.
     */
    protected int errorCode = 0;
    /**
     * Bound to the main looper, so codes queued from background threads reach dispatchMessage on
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            AccountLoginPresenter.this.dispatchMessage(msg.what);
        }
    };

    public abstract void prepareAccount(String account);

    public abstract boolean verifyTicket(Object ticket);

    public abstract void submitVerifyCode(String account, String verifyCode);

    public abstract void performLogin(String account, String password);

    public abstract ArrayList<WloginLoginInfo_x> getAccountInfos();

    public abstract boolean checkAccount(String account);

    public abstract void requestSmsCode(String account);

    public abstract String getCurrentAccount();

    public abstract void onRefreshAccepted();

    public abstract void onRefreshRejected();

    public abstract void onCancel();

    public abstract int getRetryCount();

    /**
     * Registers with the shared LoginEventHub so input-method events reach this presenter;
     * unregisterObserver undoes this when the presenter is discarded.
     */
    public AccountLoginPresenter(Context context)
    {
        this.context = context;
        eventHub = LoginEventHub.getInstance();
        eventHub.addListener(this);
    }

    /**
     * On the main thread the code is handled synchronously; elsewhere any still-queued message
     * with the same code is removed first, so a burst of identical codes collapses into one
     * dispatch.
     */
    public void postMessage(int msgCode)
    {
        if (isMainThread())
        {
            dispatchMessage(msgCode);
        }
        else
        {
            handler.removeMessages(msgCode);
            handler.sendEmptyMessage(msgCode);
        }
    }

    public void dispatchMessage(int msgCode)
    {
        switch (msgCode)
        {
            case MSG_SHOW_DIALOG:
                dispatchShowDialog();
                break;
            case MSG_DISMISS_DIALOG:
                dispatchDismissDialog();
                break;
            case MSG_SHOW_RESULT:
                dispatchResult();
                break;
            case MSG_LOGIN_CANCELLED:
                dispatchCancelled();
                break;
            case MSG_CHECK_STATE:
                dismissLoadingDialog();
                break;
            default:
                break;
        }
    }

    // 校验tiket有效性
    public void checkTicket(final String account, final Object ticket)
    {
        // Proceeds only from READY, for example after startLogin; the ticket is then verified on
        // the background pool, and success moves to LOGINING, which hides the loading dialog.
        if (changeState(STATE_PRE_LOGIN))
        {
            BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    if (verifyTicket(ticket))
                    {
                        changeState(STATE_LOGINING);
                    }
                    else
                    {
                        // 在主线程上报登录失败
                        Runnable callback = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String message = QuickLoginManager.quickLoginFailMsg;
                                Bundle bundle = new Bundle();
                                bundle.putString(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE), message);
                                // This code is not in any of the lists in onLoginMessage and the
                                // bundle is non-null, so it maps to msgType 2: a plain dialog
                                // showing the quick-login failure text stored under the message
                                // key.
                                onLoginMessage(account, -7643134, bundle);
                            }
                        };
                        handler.post(callback);
                    }

                }
            });
        }
    }

    // 状态切换，返回是否允许该切换
    public synchronized boolean changeState(byte state1)
    {
        boolean flag = true;
        if (state1 == STATE_READY)
        {
            if (state == STATE_DEFAULT)
                postMessage(MSG_SHOW_DIALOG);
            else
                flag = false;
        }
        else if (state1 == STATE_PRE_LOGIN)
        {
            if (state != STATE_READY)
                flag = false;
        }
        else if (state1 == STATE_LOGINING)
        {
            if (state == STATE_PRE_LOGIN)
                postMessage(MSG_DISMISS_DIALOG);
            else
                flag = false;
        }
        else if (state1 == STATE_SHOWING_RESULT)
        {
            if (state == STATE_READY || state == STATE_PRE_LOGIN)
                postMessage(MSG_SHOW_RESULT);
            else
                flag = false;
        }
        else if (state1 == STATE_DEFAULT)
        {
            // A reset to DEFAULT is never refused; from READY or PRE_LOGIN it reports a
            // cancellation, and from any other state it only closes a leftover loading dialog.
            if (state == STATE_READY || state == STATE_PRE_LOGIN)
                postMessage(MSG_LOGIN_CANCELLED);
            else
                postMessage(MSG_CHECK_STATE);
        }
        else
        {
            flag = false;
        }

        // The state is assigned only after postMessage, so handlers dispatched synchronously on
        // the main thread still see the previous state.
        if (flag)
            state = state1;

        return flag;
    }

    public void startLogin(final String account, final String password)
    {
        // Starts only from DEFAULT, which also shows the loading dialog; the credentials are then
        // handed to submitVerifyCode on a background thread.
        if (changeState(STATE_READY))
        {
            BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    busy = true;
                    submitVerifyCode(account, password);
                }
            });
        }
    }

    public void restartLogin(String account, String password)
    {
        // performLogin runs on the caller's thread whether or not the READY transition was
        // accepted.
        changeState(STATE_READY);
        performLogin(account, password);
    }

    protected void showLoadingDialog()
    {
        // No dialog is shown when there is no current activity, and an existing dialog is reused
        // rather than replaced.
        QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();

        if (activity != null)
        {
            if (dialog == null)
            {
                dialog = new BaseDialog(activity)
                {
                    @Override
                    public boolean onKeyUp(int keyCode, KeyEvent event)
                    {
                        boolean result = super.onKeyUp(keyCode, event);
                        // Pressing back on the modal loading dialog cancels the subclass work and
                        // resets the flow through cancelAndReset.
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                            cancelAndReset();
                        return result;
                    }
                };

                dialog.setIconAndText((Drawable) null, loadingText);
                dialog.setModal(true);
                dialog.show();
            }
        }
    }

    public void dismissLoadingDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
            loadingText = ResourceUtils.getString(R.string.account_login_dialog_load);
        }
    }

    protected void dispatchResult()
    {
        dismissLoadingDialog();
        if (listener != null)
            listener.onResult(errorCode);
    }

    protected void dispatchCancelled()
    {
        dismissLoadingDialog();
        if (listener != null)
            listener.onCancelled();
    }

    /**
     * Receives UI-thread notifications: onResult gets errorCode, onLoadingShown follows the
     * loading dialog, onCancelled follows a reset from READY or PRE_LOGIN, and onDismissed follows
     * the move to LOGINING.
     */
    public interface LoginListener
    {

        public abstract void onResult(int i);

        public abstract void onLoadingShown();

        public abstract void onCancelled();

        public abstract void onDismissed();
    }

    protected void dispatchShowDialog()
    {
        showLoadingDialog();
        if (listener != null)
            listener.onLoadingShown();
    }

    protected void dispatchDismissDialog()
    {
        dismissLoadingDialog();
        if (listener != null)
            listener.onDismissed();
    }

    public void onCaptchaImage(String account, Bitmap bitmap)
    {
        // This branch applies only while the flow is still at READY.
        if (state == STATE_READY)
        {
            // 防止返回keycode，页面显示不及时
            if (callback != null && callback.isCaptchaShowing())
            {
                // While the captcha page is visible, the flow moves to a result and shows the
                // verify-error dialog (msgType 3); otherwise it resets, which reports a
                // cancellation to the listener.
                changeState(STATE_SHOWING_RESULT);
                showMessageCode(3);
            }
            else
            {
                changeState(STATE_DEFAULT);
            }
        }
        if (callback != null)
        {
            // The image is forwarded to the callback in every state.
            callback.onCaptchaImage(account, bitmap);
        }
    }

    // 登录回调
    public void onLoginMessage(String account, int retCode, Bundle other)
    {
        String title = null;
        String mesage = null;
        byte msgType = 1;
        errorCode = retCode;
        // This takes effect only from READY or PRE_LOGIN, where it queues
        // listener.onResult(errorCode); in other states the result dialog below is still built.
        changeState(STATE_SHOWING_RESULT);
        if (callback != null)
        {
            callback.onLoginMessage(account, retCode, other);
        }

        // retCode selects the dialog type. For example, -1000 gives type 5, and an unlisted code
        // gives type 2 when a bundle is present or -1 when it is not.
        if (retCode == 1 || retCode == -7643129)
            msgType = 1;
        else
        {
            if (retCode == -7643128)
                msgType = 4;
            else if (retCode == -7643123)
                msgType = -1;
            else if (retCode == -1000 || retCode == -1007 || retCode == -1009 || retCode == -7643130 || retCode == -7643131)
                msgType = 5;
            else
                msgType = (other != null) ? (byte)2 : -1;
        }

        // Type -1 shows no dialog and only resets the flow to DEFAULT.
        if (msgType != -1)
        {
            if (other != null)
            {
                title = other.getString(ResourceUtils.getString(R.string.KEY_MSG_TITLE));
                mesage = other.getString(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE));
            }
            showResultDialog(msgType, title, mesage);
        }
        else
        {
            changeState(STATE_DEFAULT);
        }
    }

    public void showResultDialog(final int msgType, String title, String message)
    {
        String buttonText = ResourceUtils.getString(R.string.ok);// 默认
        // An empty message falls back to the common error text; types 1 and 3 below replace any
        // message with their own fixed text.
        if (TextUtils.isEmpty(message))
            message = ResourceUtils.getString(R.string.account_login_common_error);
        String suggest;
        int buttonStyle;
        if (msgType == 1)
        {
            buttonText = ResourceUtils.getString(R.string.ok);
            message = ResourceUtils.getString(R.string.account_login_dialog_login_error);
            suggest = "";
            buttonStyle = 3;
        }
        else if (msgType == 3)
        {
            message = ResourceUtils.getString(R.string.account_login_dialog_verify_error);
            suggest = "";
            buttonStyle = 3;
        }
        else if (msgType == 4)
        {
            // Only type 4 has a non-empty suggest, which adds a second, negative button and a
            // different primary label.
            String version = "5.0.2";
            suggest = ResourceUtils.getString(R.string.download) + version;
            buttonText = ResourceUtils.getString(R.string.account_login_dialog_reinput_password);
            message = ResourceUtils.getString(R.string.account_login_beta_verify_error) + version;
            buttonStyle = 1;
        }
        else
        {
            suggest = "";
            buttonStyle = 3;
        }

        DialogBuilder builder = new DialogBuilder();

        builder.setMessage(message);
        builder.setTitle((String) null);
        builder.setPositiveButton(buttonText, buttonStyle);
        builder.setCancelable(false);
        builder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The view id separates the two buttons, 100 for the primary and 101 for the
                // secondary; each passes msgType on to the callback.
                if (view.getId() == 100)
                    notifyAction(msgType);
                else if (view.getId() == 101)
                    notifyProgress(msgType);
            }
        });
        if (!StringUtils.isEmpty(suggest))
        {
            builder.setNegativeButton(suggest, 3);
        }
        // The three window activities are tried in this order; when none is open, the dialog is
        // created without an activity.
        Activity activity = FunctionWindowManager.getInstance().getActivity(104);
        if (activity == null)
        {
            activity = FunctionWindowManager.getInstance().getActivity(106);
        }
        if (activity == null){
        	activity = FunctionWindowManager.getInstance().getActivity(128);	
        }
        final AlertDialog dialog;
        if (activity == null)
        {
            dialog = builder.create();
        }
        else
        {
            dialog = builder.create(activity);
        }
        if (dialog != null)
        {
            dialog.setBlocking(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Closing the dialog by any route returns the flow to DEFAULT, so a new login
                    // can start.
                    changeState(STATE_DEFAULT);
                }

            });
            dialog.show();
        }
        else
            changeState(STATE_DEFAULT);
    }

    // 显示消息处理
    public void showMessageCode(int msgCode)
    {
        // Title and message are empty, so types 1 and 3 use their fixed texts and other types fall
        // back to the common error text.
        showResultDialog(msgCode, "", "");
    }

    public void setLoadingText(String text)
    {
        loadingText = text;
    }

    public void setListener(LoginListener listener)
    {
        this.listener = listener;
    }

    public boolean isMainThread()
    {
        // Any exception while comparing loopers leaves the result false, which sends codes through
        // the handler instead.
        boolean result = false;
        try
        {
            result = (Looper.getMainLooper() == Looper.myLooper());
        }
        catch (Exception e)
        {
        }
        return result;
    }

    @Override
    public void onShowInputMethod()
    {
        if (callback != null)
        {
            callback.onShowInputMethod();
        }
    }

    @Override
    public void onHiddenInputMethod()
    {
        if (callback != null)
        {
            callback.onHiddenInputMethod();
        }
    }

    @Override
    public void onInputMethodViewSizeChange(int a, int b, int c, int d)
    {

    }

    public void setCallback(LoginCallback callback2)
    {
        this.callback = callback2;
        // Replacing the callback drops queued UI messages and resets the state; that reset can
        // itself post a new cancel or check-state message.
        clearPendingMessages();
    }

    public void clearPendingMessages()
    {
        // All five codes are removed before the reset, so only the message posted by the reset can
        // still arrive.
        handler.removeMessages(MSG_SHOW_RESULT);
        handler.removeMessages(MSG_LOGIN_CANCELLED);
        handler.removeMessages(MSG_SHOW_DIALOG);
        handler.removeMessages(MSG_DISMISS_DIALOG);
        handler.removeMessages(MSG_CHECK_STATE);
        changeState(STATE_DEFAULT);
    }

    /**
     * Removes this presenter from the hub that the constructor joined, then calls release on the
     * hub.
     */
    public void unregisterObserver()
    {
        eventHub.removeListener(this);
        eventHub.release();
    }

    protected void notifyAction(int state)
    {
        if (callback != null)
        {
            callback.onPrimaryButtonClick(state);
        }
    }

    protected void notifyProgress(int state)
    {
        if (callback != null)
        {
            callback.onSecondaryButtonClick(state);
        }
    }

    public void cancelAndReset()
    {
        // The subclass cancels its work first, and then the state is forced back to DEFAULT.
        onCancel();
        changeState(STATE_DEFAULT);
    }

    public void retryLogin()
    {
        // Starts only from DEFAULT; on a background thread it clears busy, refreshes the network
        // state and hands over to onRefreshAccepted.
        if (changeState(STATE_READY))
        {
            BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    busy = false;
                    NetworkUtils.refreshNetworkState();
                    onRefreshAccepted();
                }
            });
        }
    }

    public void retryLoginAfterError()
    {
        // Same steps as retryLogin, but it ends in onRefreshRejected.
        if (changeState(STATE_READY))
        {
            BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    busy = false;
                    NetworkUtils.refreshNetworkState();
                    onRefreshRejected();
                }
            });
        }
    }
}
