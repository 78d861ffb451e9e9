package com.tencent.mtt.boot.browser.splash;

import MTT.SplashButtonCtl;
import MTT.SplashRichButton;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 开屏数据，包括开屏的视觉信息、控制信息
 */
public class SplashData {

    /**
     * 开屏类型
     */
    public byte type = 0;

    /**
     * 全屏的图片（Bitmap）
     */
    public Bitmap image = null;

    /**
     * 缩略图（Bitmap）
     */
    public Bitmap thumbnailImage = null;

    /**
     * 名字
     */
    public String title = null;

    /**
     * 按钮信息
     */
    public ArrayList<SplashButtonInfo> buttons = null;

    /**
     * Unlike the fields above, this one has no description. It is null until set.
     */
    public String actionUrl = null;

    /**
     * 宽高的缩放系数
     */
    public float scale = 1.0f;

    /**
     * 宽度
     */
    public int width = 0;

    /**
     * 高度
     */
    public int height = 0;

    /**
     * 显示时间
     */
    public long showTime = 0;

    /**
     * 点击策略
     */
    public byte clickAction = 0;

    /**
     * 显示模式
     */
    public int displayMode = 0;

    /**
     * 持续时间
     */
    public int duration = 1;


    /**
     * The cover drawn over the start of the guide (type 4), the image's offset when it was fitted
     * to the screen, the key of the stored image and the version line of the guide.
     */
    public Bitmap coverBitmap = null;
    public int offsetX = 0;
    public int offsetY = 0;
    public String imageKey = null;
    public String versionText = null;

    /** Image buttons are placed inside these margins and scaled by buttonScale. */
    public int horizontalMargin = 0;
    public int verticalMargin = 0;
    public float buttonScale = 1.0f;

    /** The user shared or saved the splash image. */
    public boolean shared = false;
    public boolean saved = false;

    // 按钮控制信息
    SplashButtonCtl leftButtonCtl = null;
    SplashButtonCtl rightButtonCtl = null;
    SplashButtonCtl centerButtonCtl = null;
    SplashButtonCtl bottomButtonCtl = null;
    
    /**
     * These fields are package-private, so only code in this package can read or set them.
     */
    SplashRichButton richButton = null;
    String linkText = null;
    String linkUrl = null;
    String subtitle = null;
    /**
     * Both flags start as false.
     */
    boolean skippable = false;
    boolean clickable = false;

    String extraData = null;

    /**
     * 调试用，打印 SplashData 内容。
     * @return 数据信息
     */
    @Override
    public String toString() {
        // Only type and image are printed. All other fields are left out.
        return "type: " + type + ", image: " + image;
    }
}
