/*
 * Builds the share editing area by inflating a layout into the parent passed to the constructor
 * and exposes its views as public fields for the owning page. Text, max length and text watchers
 * are forwarded to the EditTextWithLine. setCount only writes the displayed number. Taps on the QR
 * area or QR image hide the keyboard and show qrDialog, which the owner must assign beforehand.
 * applyTheme recolours the texts and the divider and sets icon alpha from the browser settings.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mttkankan.R;

/**
 *  分享功能 编辑框
 */
public class ShareInputBox implements View.OnClickListener {

    public EditTextWithLine shareText;
    public ImageView codeImage;
    public TextView wordsCount;
    public TextView urlText;
    public RelativeLayout inputArea;
    public RelativeLayout urlArea;
    public RelativeLayout codeArea;
    public ImageView earthIcon;
    /**
     * Read from resources once, when the object is constructed.
     */
    public int textAreaHeight = ResourceUtils.getDimension(R.dimen.share_textarea_height);

    public int maxLength;
    public int count;
    /**
     * Assigned from outside; while it is null, taps on the QR area or image do nothing.
     */
    public QrCodeDialog qrDialog;

    public View divider; // 底层分割线

    public Context context;
    public ViewGroup parent;

    public ShareInputBox(ViewGroup parent)
    {
        // The parent must be non-null, because the context is taken from it.
        this.context = parent.getContext();
        this.parent = parent;
        initViews();
    }

    private Context getContext()
    {
        return this.context;
    }

    private void initViews() {
        // Inflating with a non-null root attaches the layout to parent and returns parent, so the
        // lookups below search the whole parent.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.editbox_winthline, this.parent);
        inputArea = (RelativeLayout) root.findViewById(R.id.share_area_input);
        urlText = (TextView)root.findViewById(R.id.share_url);
        shareText = (EditTextWithLine)root.findViewById(R.id.share_text);
        shareText.setShowLine(true);
        shareText.setLineMode(1);
        codeImage = (ImageView) root.findViewById(R.id.code_image);
        urlArea = (RelativeLayout) root.findViewById(R.id.url_area);
        earthIcon =  (ImageView) root.findViewById(R.id.earth);
        wordsCount = (TextView)root.findViewById(R.id.share_words);
        wordsCount.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_a3));
        codeArea = (RelativeLayout)root.findViewById(R.id.code_area);
        divider = root.findViewById(R.id.divid);


        codeImage.setOnClickListener(this);
        codeArea.setOnClickListener(this);
        
        shareText.setOnClickListener(this);
    	shareText.setInputHintColor(ResourceUtils.getColor(R.color.theme_common_color_a4));
    }
    private void showQrDialog()
    {
        if(qrDialog != null)
        {
             // The keyboard is dismissed through shareText's window token before the dialog
             // appears.
             hideKeyboard();
             qrDialog.show();
        }
    }
    
    public String getText() {
        return shareText.getInputText().toString();
    }
    
    public void setCount(int number) {
        // Only updates the displayed number; it does not limit the text, which setMaxLength does.
        count = number;
        wordsCount.setText(String.valueOf(count));
    }
    
    public void addTextWatcher(TextWatcher watcher) {
        shareText.addInputTextWatcher(watcher);
    }
    
    public void setDividerVisible(boolean visible) {
        if(this.divider != null) {
            if(visible)
                this.divider.setVisibility(View.VISIBLE);
            else 
                this.divider.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user forced it open explicitly.
        imm.hideSoftInputFromWindow(shareText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    public void setMaxLength(int max) {
        shareText.setInputMaxLength(max);
    }
    
   public void applyTheme() {
        urlText.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_c3));
        wordsCount.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_c3));
        shareText.setInputTextColor(ResourceUtils.getColor(R.color.theme_common_color_c1));
        divider.setBackgroundColor(ResourceUtils.getColor(R.color.theme_edittext_spliteline));

        // The same settings alpha, on a 0 to 255 scale, is applied to both icons, so they dim
        // together.
        int alpha = BrowserSettingHelper.getInstance().getIconAlpha();
        earthIcon.setAlpha(alpha);
        codeImage.setAlpha(alpha);
   }
   
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        // The area and the image both open the dialog; other ids, such as the text field's, fall
        // through to do nothing.
        case R.id.code_area:
        case R.id.code_image:
            showQrDialog();
            break;
        default:
            break;
        }
    }
    
    public void requestEditFocus() {
        shareText.requestFocus();
    }

}
