/*
 * Builds an alert dialog holding two single-line input boxes, login name above password, and
 * reports what the user typed through an AuthCallback. The constructor lays the boxes out and
 * makes the dialog its own button listener. configure sets the title, pre-fills the boxes and
 * stores the callback. show opens the dialog and then, after a delay, focuses the login box. A
 * click reports cancel or confirm by button id and then always dismisses the dialog.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.base.InputBoxView;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

/**
 * HTTP认证的对话框
 *
 */
public class HttpAuthDialog extends AlertDialog implements View.OnClickListener
{
    InputBoxView loginNameView;
    private InputBoxView passwordView;
    private QBLinearLayout loginLayout;
    private AuthCallback callback;
    private Context context;


    /**
     * Receives the dialog's result: onCancel, or onConfirm with the two boxes' text as it stands
     * at click time.
     */
    public interface AuthCallback
    {
        public void onCancel();
        public void onConfirm(String userName, String password);
    }

    public HttpAuthDialog(Context context)
    {
        super(context, ResourceUtils.getString(R.string.http_auth_title_ok),ResourceUtils.getString(R.string.http_auth_btn_positive),ResourceUtils.getString(R.string.http_auth_btn_negative));

        // The context must be stored before buildLayout, because createInputView builds each
        // InputBoxView from this field; with the two lines swapped it would receive null.
        this.context = context;
        buildLayout();
        getContentLayout().setBackgroundColor(ResourceUtils.getColor(R.color.theme_func_content_bkg_normal));
        setButtonClickListener(this);
    }

    /**
     * Instance field initializers run before the constructor body, so buildLayout already sees
     * both pixel sizes read from the dimension resources.
     */
    protected final int editBoxHeight = ResourceUtils.getDimensionPixelSize(R.dimen.func_page_edit_box_height);
    protected final int marginTop = ResourceUtils.getDimensionPixelOffset(R.dimen.func_page_margin_top);

    private void buildLayout()
    {
        loginLayout = new QBLinearLayout(this.getContext());
        LinearLayout.LayoutParams loLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, editBoxHeight * 2 + marginTop);
        loLayoutParams.setMargins(marginTop, 0, marginTop, 0);
        loginLayout.setLayoutParams(loLayoutParams);
        loginLayout.setOrientation(LinearLayout.VERTICAL);
        loginLayout.setClickable(false);

        loginNameView = createInputView(R.string.http_auth_loginname);
        passwordView = createInputView(R.string.http_auth_password);
        LinearLayout.LayoutParams piLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, editBoxHeight);
        piLayoutParams.setMargins(0, marginTop, 0, 0);
        passwordView.setLayoutParams(piLayoutParams);
        passwordView.setPasswordMode();


        loginLayout.addView(loginNameView);
        loginLayout.addView(passwordView);

        appendContentView(loginLayout);
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the dialog. It ignores
     * the message contents and focuses the login box and opens the keyboard whenever a message
     * arrives.
     */
    private Handler handler = new  Handler() {

        @Override
        public void handleMessage(Message msg) {
            loginNameView.requestInputFocus();
            loginNameView.showSoftInput();
        }

    };

    /**
     * 设置HTTP认证框的标题、用户名及密码
     *
     * @param title 标题
     * @param username 用户名
     * @param password 密码
     * @param cb 回调
     */
    public void configure(String title, String username, String password, AuthCallback cb)
    {
        // An empty or null title falls back to the default title string. An empty username or
        // password leaves the box's existing text in place rather than clearing it.
        if (!StringUtils.isEmpty(title)) {
            setTitleText(title);
        } else {
            setTitleText(ResourceUtils.getString(R.string.http_auth_title_ok));
        }
        if (!StringUtils.isEmpty(username) && loginNameView != null) {
            loginNameView.setInputText(username);
        }
        if (!StringUtils.isEmpty(password) && passwordView != null) {
            passwordView.setInputText(password);
        }
        // configure needs to run before a button is clicked, since onClick calls this callback for
        // ids 100 and 101.
        this.callback = cb;
    }

    protected InputBoxView createInputView(int hintResId) {
        InputBoxView rlv = new InputBoxView(context);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editBoxHeight);
        rlv.setLayoutParams(layoutParam);
        rlv.setInputTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_15));
        int inputPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.bookmark_input_text_hor_padding);
        rlv.setInputPadding(inputPadding, 0, inputPadding, 0);
        rlv.setClickable(true);

        rlv.setGravity(Gravity.CENTER);
        rlv.setHintTextSize((float) ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16));
        rlv.setHint(hintResId);
        rlv.setHintTextColor(ResourceUtils.getColor(R.color.theme_bookmark_item_text_disable));
        rlv.setBackgroundStyle(R.drawable.theme_item_bg_normal, QBStyleConstants.BG_STYLE_DEFAULT);
        rlv.setSingleLineInput(true);
        return rlv;
    }

    @Override
    public void onClick(View v) {
        // Id 101 reports cancel, and id 100 reports confirm with the current box texts. A click
        // with any id still ends in dismiss.
        if (v.getId() == 101) {
            callback.onCancel();
        } else if (v.getId() == 100) {
            callback.onConfirm(loginNameView.getInputText(), passwordView.getInputText());
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Focus and keyboard are requested 500 ms after super.show() returns, through the handler
        // above.
        handler.sendEmptyMessageDelayed(0, 500L);
    }

};
