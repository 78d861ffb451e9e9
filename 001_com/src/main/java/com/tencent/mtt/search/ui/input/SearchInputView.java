/*
 * Wraps the browser's input bar as a single-line search box. It configures the edit text, relays
 * text and action events from the inner input view to listeners set from outside, and offers
 * helpers to set, read, clear and lock the text. In the constructor it registers itself as the
 * inner view's listener, so callers must set their listeners through setActionListener and
 * setTextListener, not on the input view directly. Changes to editability can be deferred through
 * a Handler message, what 100, whose arg1 carries the requested state.
 */
package com.tencent.mtt.search.ui.input;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.browser.login.LoginEventHub;
import com.tencent.mtt.browser.navbar.ui.input.InputBarView;
import com.tencent.mtt.browser.navbar.ui.input.InputTextInfo;
import com.tencent.mtt.browser.navbar.ui.input.InputView;
import com.tencent.mtt.external.resource.search.ids.IntIds;

public class SearchInputView extends InputBarView implements Handler.Callback, InputView.ActionListener, InputView.TextListener {

    /**
     * Handler(Callback) binds to the constructing thread's Looper. Messages then arrive in
     * handleMessage on that thread.
     */
    private Handler handler = new Handler(this);

    private InputView.ActionListener actionListener;
    private InputView.TextListener textListener;

    public SearchInputView(Context context) {
        super(context,1);

        this.getInputView().setTextListener(this);
        this.getInputView().setActionListener(this);
        this.getInputView().getEditText().setSingleLineMode(true);
        this.getInputView().getEditText().setShowClearButton(true);
        // On each text change, the truncated text is parsed into an input type and passed to
        // onInputEvent. The action listener therefore receives a type on every edit.
        this.getInputView().getEditText().setEventListener(new MttEditTextViewNew.EventListener() {
            @Override
            public void onEvent(int event) {
                if (event == MttEditTextViewNew.EVENT_TEXT_CHANGED) {
                    SearchInputView.this.onInputEvent(InputTextInfo.parse(SearchInputView.this.getTruncatedText()).type);
                }
            }
        });
        if(LoginEventHub.isLoggedIn()) {
            this.getInputView().getEditText().getExtraBundle(true).putByte("etype", (byte) 2);
        }
        this.getInputView().getEditText().setInputMode(1);
        this.getInputView().getEditText().setHintText(ResourceUtils.getString(IntIds.search_input_hint));
        this.getInputView().getEditText().requestFocus();
    }

    @Override
    public void onInputEvent(int eventType) {
        // Listeners are optional. With none set, events are dropped here.
        if (this.actionListener != null) {
            actionListener.onInputEvent(eventType);
        }
    }

    public void setActionListener(InputView.ActionListener listener) {
        this.actionListener = listener;
    }

    public void setTextListener(InputView.TextListener textListener) {
        this.textListener = textListener;
    }

    @Override
    public void onTextChanged(String text) {
        if (this.textListener != null) {
            textListener.onTextChanged(text);
        }
    }

    public void setEditable(boolean editable) {
        getInputView().setEditable(editable);
    }

    /**
     * 延迟设置当前VIEW的编辑状态
     */
    public void setEditableDelayed(boolean editable, int delay) {
        // Pending state changes are cancelled first, so only the latest request applies. For
        // example, calling with (false, 500) and then (true, 0) removes the first message and
        // leaves the view editable.
        this.handler.removeMessages(101);
        this.handler.removeMessages(100);

        Message mStateUpdateMsg = this.handler.obtainMessage();
        mStateUpdateMsg.what = 100;
        // arg1 0 means editable and 1 means not. handleMessage maps it back with arg1 == 0.
        mStateUpdateMsg.arg1 = editable ? 0 : 1;
        // Even with no delay, the change goes through the message queue. It takes effect after the
        // current call returns, not during it.
        if (delay > 0)
            this.handler.sendMessageDelayed(mStateUpdateMsg, delay);
        else
            this.handler.sendMessage(mStateUpdateMsg);
    }


    public void setSecondaryAction(boolean iconvisible, View.OnClickListener listener) {
        getInputView().setSecondaryAction(iconvisible, listener);
    }

    public void setInputType(int type) {
        getInputView().setInputType(type);
    }


    /**
     * 设置文本,同时设置编辑游标在文字的末尾
     */
    public void setTextAndSelectEnd(String text) {
        MttEditTextViewNew etv = this.getInputView().getEditText();

        etv.setInputText(text);
        // Reads text.length(), so text must not be null. The cursor lands after the last character
        // before the input is refreshed.
        etv.moveCursorTo(text.length());
        etv.refreshInput();
    }

    /**
     * 仅仅设置文本
     */
    public void setTextOnly(String text) {
        this.getInputView().getEditText().setInputText(text);
    }

    public String getText() {
        String text = getInputView().getEditText().getInputText().toString();
        // Returned text is capped at 2048 characters. Longer input is cut at that length.
        if (text.length() > 2048) {
            text = text.substring(0, 2048);
        }
        return text;
    }

    public void clear() {
        getInputView().getEditText().clearInput();
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (getInputView() != null) {
                    MttEditTextViewNew etv = getInputView().getEditText();

                    if (etv != null) {
                        etv.setEditable(msg.arg1 == 0);
                    }
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, as the
        // Handler.Callback contract specifies.
        return false;
    }

    /**
     * Applies the same 2048-character cap as getText, but returns an empty string when the input
     * view or its edit text is missing.
     */
    String getTruncatedText() {
        String text = "";
        if (getInputView() != null) {
            MttEditTextViewNew etv = getInputView().getEditText();

            if (etv != null) {
                text = etv.getInputText().toString();
                if (text.length() > 2048) {
                    text = text.substring(0, 2048);
                }
            }
        }
        return text;
    }

}
