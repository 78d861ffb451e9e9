package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams.ButtonConfig;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.external.setting.inhost.SettingInHostResources;
import com.tencent.mtt.uifw2.base.ui.widget.MaskImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

/**
 * 关于我们界面
 */
public class AboutQQHotSpotWindow extends FunctionWindow implements IFunctionWindow
{
    /**
     * 页面的命名
     */
    final String pageName = "AboutQQHotSpotNewUI";

    /**
     * 上下文
     */
    Context context;

    /**
     * 窗口宿主
     */
    FunctionWindowHost windowHost;

    /**
     * 顶部按钮
     */
    ButtonConfig tabInfoRight;
    /**
     * Both button configs get the same title in initTabs and are passed to the host with the right
     * one first, then the left.
     */
    ButtonConfig tabInfoLeft;

    /**
     * 根页面布局
     */
    QBRelativeLayout rootLayout;

    /**
     * 应用图标
     */
    MaskImageView logoView;
    private final int logoId = 1000;

    /**
     * 版本号显示
     */
    QBTextView versionText;
    private final int versionId = 1001;

    // 底部链接栏
    private QBLinearLayout bottomLayout;
    private final int bottomId = 1002;

    // 版权信息
    QBTextView copyrightText;
    private final int copyrightId = 1003;

    // 授权许可
    QBTextView licenseText;

    // 免费声明
    QBTextView disclaimerText;

    Handler handler = null;

    /**
     * Set to false by onStart and not read anywhere else in this class.
     */
    boolean isFirstStart = true;

    /**
     * True between onStop and the next onStart; not read anywhere else in this class.
     */
    boolean isStopped = false;

    // 当前的窗口模式
    byte windowMode = 0;

    // LOGO连续点击计数
    int logoClickCount = 0;

    /**
     * context and windowHost must be assigned before initTabs and initViews run, since both use
     * them. initTabs sets the title first, and initViews ends by installing the content view.
     */
    public AboutQQHotSpotWindow(byte windowMode, Context context, FunctionWindowHost windowHost) {
        this.context    = context;
        this.windowHost = windowHost;
        this.windowMode = windowMode;

        this.initTabs();
        this.initViews();
    }

    /**
     * The isFirstStart argument shadows the field, and the field is cleared on every start
     * whatever the argument says.
     */
    @Override
    public void onStart(boolean isFirstStart) {
        this.isFirstStart = false;
        this.isStopped = false;
    }

    @Override
    public void onStop(boolean isResume) {
        this.isStopped = true;
    }

    @Override
    public void onReceiveInfo(Bundle info) {
    }

    @Override
    public void onRequestResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void startBusiness() {
    }

    @Override
    public boolean onBackPressed(int keyCode) {
        // Back is consumed only when the window was in edit mode, so one press leaves edit mode
        // and a second press reaches the host. Outside edit mode, returning false lets the default
        // back handling run.
        boolean stopBackEvent = false;
        if(this.isEditMode())
        {
            this.quitEditMode();
            stopBackEvent = true;
        }

        return stopBackEvent;
    }

    @Override
    public void enterEditMode() {
        // The isEditMode check keeps the host from getting a second notifyEditModeEntered when
        // edit mode is already on.
        if(!this.isEditMode())
        {
            super.enterEditMode();
            this.windowHost.notifyEditModeEntered();
        }
    }

    @Override
    public void quitEditMode() {
        // Same guard for leaving: the host is told only when edit mode was actually active.
        if(this.isEditMode())
        {
            super.quitEditMode();
            this.windowHost.notifyEditModeQuit();
        }
    }

    @Override
    public int getWindowId() {
        return 0;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean enableMenu() {
        return false;
    }

    /**
     * 初始化顶部tab按钮
     */
    private void initTabs()
    {
        // The title is the about-prefix string followed by the app name. The same text is used for
        // the host title and for both buttons.
        String tabSettingName   = ResourceUtils.getString(R.string.tab_aboutqqhotspot) + ResourceUtils.getString(R.string.app_name);
        this.windowHost.setTitle(tabSettingName);
        this.tabInfoRight = new ButtonConfig();
        this.tabInfoRight.title = tabSettingName;
        this.tabInfoLeft = new ButtonConfig();
        this.tabInfoLeft.title = tabSettingName;
        this.windowHost.setButtons(tabInfoRight, tabInfoLeft);
    }

    /**
     * 初始化各视图
     */
    private void initViews()
    {
        // 初始化主页面
        this.rootLayout = new QBRelativeLayout(this.context);
        this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        final int bgColor = ResourceUtils.getColor(R.color.theme_dialog_bg_color);
        this.rootLayout.setBackgroundColor(bgColor);

        // 初始化LOGO，连续点击4次打开测试页面
        this.logoView = new MaskImageView(this.context);
        // The counter is reset only after it reaches four, never on a timer or on stop, so taps
        // spread over time still add up.
        this.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++AboutQQHotSpotWindow.this.logoClickCount;
                // Example: the first three taps only raise the count to 1, 2 and 3. The fourth
                // makes it 4, resets it to 0 and opens the page, so the next opening needs four
                // more taps.
                if(AboutQQHotSpotWindow.this.logoClickCount >= 4)
                {
                    AboutQQHotSpotWindow.this.logoClickCount = 0;
                    // Menus are hidden before the open request, the same order both link handlers
                    // use.
                    TabWindowManager.getInstance().hideMenus();
                    new OpenRequest("e.portal.example").setWindowType(1).setSource((byte) 13).open();
                }
            }
        });
        this.logoView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.about_icon));
        this.logoView.setId(this.logoId);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                ResourceUtils.getDimenPixelSize(R.dimen.dp_144),
                ResourceUtils.getDimenPixelSize(R.dimen.dp_144));
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The logo is a 144dp square, centered horizontally and 70dp below the top edge. The
        // version text is placed below it through logoId.
        logoParams.topMargin = ResourceUtils.getDimenPixelSize(R.dimen.dp_70);
        this.logoView.setLayoutParams(logoParams);
        this.rootLayout.addView(this.logoView);

        // 显示版本号
        this.versionText = new QBTextView(this.context);
        this.versionText.setText(ResourceUtils.getString(R.string.app_name) + ResourceUtils.getString(R.string.settings_about_app_version));
        this.versionText.setTextColorResource(R.color.insideapp_tab_text_pressed_color);
        this.versionText.setId(this.versionId);
        this.versionText.setTextSize(ResourceUtils.getDimenPixelSize(R.dimen.textsize_22));
        RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        versionParams.addRule(RelativeLayout.BELOW, this.logoId);
        versionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.versionText.setLayoutParams(versionParams);
        this.rootLayout.addView(this.versionText);

        // 底部协议栏
        this.bottomLayout = new QBLinearLayout(this.context);
        this.bottomLayout.setId(this.bottomId);
        this.bottomLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams linksParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                ResourceUtils.getDimenPixelSize(R.dimen.dp_14));
        linksParams.addRule(RelativeLayout.ABOVE, this.copyrightId);
        linksParams.bottomMargin = ResourceUtils.getDimenPixelOffset(R.dimen.dp_5);
        this.bottomLayout.setLayoutParams(linksParams);
        this.bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

        // An inner wrap-content row is centered in the full-width bottom bar, so the two links
        // stay grouped in the middle instead of spreading across the width.
        QBLinearLayout licensesLayout = new QBLinearLayout(this.context);
        LinearLayout.LayoutParams licensesParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        licensesParams.gravity = Gravity.CENTER;
        licensesLayout.setLayoutParams(licensesParams);
        this.bottomLayout.addView(licensesLayout);

        // 授权许可文本
        this.licenseText = new QBTextView(this.context);
        this.licenseText.setText("软件许可协议");
        this.licenseText.setTextColor(ResourceUtils.getColor(R.color.compact_a5));
        LinearLayout.LayoutParams licenseParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.licenseText.setLayoutParams(licenseParams);

        this.licenseText.setTextSize(ResourceUtils.getDimenPixelSize(R.dimen.textsize_12));
        this.licenseText.setClickable( true );
        this.licenseText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The URL is read from resources at click time, not when the view is built.
                String url = ResourceUtils.getString(SettingInHostResources.string.license_agreement_url);
                TabWindowManager.getInstance().hideMenus();
                new OpenRequest(url).setWindowType(1).setSource((byte) 13).open();
            }
        });

        // 免责声明文本
        this.disclaimerText = new QBTextView(this.context);
        this.disclaimerText.setText("免费声明");
        this.disclaimerText.setTextColor(ResourceUtils.getColor(R.color.compact_a5));
        LinearLayout.LayoutParams disclaimerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.disclaimerText.setLayoutParams(disclaimerParams);
        // The margin is set on the params object already given to disclaimerText, so it still
        // takes effect and puts 15dp between the two links.
        disclaimerParams.leftMargin = ResourceUtils.getDimenPixelOffset(R.dimen.dp_15);

        this.disclaimerText.setTextSize(ResourceUtils.getDimenPixelSize(R.dimen.textsize_12));
        this.disclaimerText.setClickable( true );
        this.disclaimerText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String url = ResourceUtils.getString(SettingInHostResources.string.disclaimer_url);
                TabWindowManager.getInstance().hideMenus();
                new OpenRequest(url).setWindowType(1)
                        .setSource((byte) 13).open();
            }
        });

        // licenseText is added first, so it sits to the left of disclaimerText in the horizontal
        // row.
        licensesLayout.addView(this.licenseText);
        licensesLayout.addView(this.disclaimerText);
        this.rootLayout.addView(this.bottomLayout);

        // 版权信息
        this.copyrightText = new QBTextView(this.context);
        this.copyrightText.setGravity(Gravity.CENTER);
        this.copyrightText.setId(this.copyrightId);
        this.copyrightText.setText(ResourceUtils.getString(R.string.mtt_app_copyleft));
        this.copyrightText.setTextSize(ResourceUtils.getDimenPixelSize(R.dimen.textsize_8));
        this.copyrightText.setTextColorResource(SettingInHostResources.color.copyright_text);
        RelativeLayout.LayoutParams copyrightParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        copyrightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        copyrightParams.bottomMargin = ResourceUtils.getDimenPixelOffset(R.dimen.dp_3);
        this.copyrightText.setLayoutParams(copyrightParams);
        this.rootLayout.addView(this.copyrightText);

        // Runs last, after every child has been added to rootLayout.
        this.windowHost.setContentView(this.rootLayout);
    }
}
