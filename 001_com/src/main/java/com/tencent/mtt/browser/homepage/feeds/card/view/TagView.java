/*
 * Shows an image tag that can carry a date stamp, drawn as "MM.DD" from digit drawables and
 * centered near the bottom edge. setDate parses and stores the month and day, and each image load
 * rebuilds the stamp bitmap from them. onLayout places the stamp, and onDraw paints it over the
 * loaded image at half alpha in night mode. setTagInfo passes a caption of video length and play
 * count to the inherited setContent.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.common.imagecache.data.request.ImageRequest;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;

import java.util.Calendar;
import java.util.Date;

public class TagView extends FeedsImageView2
{
    private String mItemId = null;

    private static final int DIGIT_WIDTH;
    private static final int DIGIT_HEIGHT;
    private static final int POINT_TOP_OFFSET;
    private static final int POINT_BOTTOM_OFFSET;
    private static final int POINT_WIDTH;
    private static final int POINT_SPACING;

    private static final int BITMAP_WIDTH;
    private static final int BITMAP_HEIGHT;

    private static final int BOTTOM_MARGIN;

    private Bitmap mBitmap = null;

    /**
     * Zero in either field means no date, so no stamp is built or drawn.
     */
    private int mMonth = 0;
    private int mDay = 0;

    private Rect mDrawRect = new Rect();
    private Paint mPaint = new Paint();
    static
    {
        DIGIT_WIDTH = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.DATE_DIGIT_WIDTH);
        DIGIT_HEIGHT = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.DATE_DIGIT_HEIGHT);
        POINT_TOP_OFFSET = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.DATE_POINT_SIZE);
        POINT_WIDTH = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.DATE_POINT_SIZE);
        POINT_BOTTOM_OFFSET = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.DATE_POINT_GAP);
        POINT_SPACING = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.DATE_POINT_GAP);
        // Four digits, one point and a spacing on each side of the point: with digits 10 wide, a
        // point 4 wide and spacing 2, the width is 10*4+4+2*2=48.
        BITMAP_WIDTH = DIGIT_WIDTH * 4 + POINT_WIDTH + (POINT_SPACING * 2);
        BITMAP_HEIGHT = DIGIT_HEIGHT;
        BOTTOM_MARGIN = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.ITEM_MARGIN);
    }
    public TagView(Context context)
    {
        super(context);
        // Fading is turned off. The paint alpha starts at 128 in night mode and 255 otherwise, and
        // switchSkin refreshes it.
        super.setFadeEnabled(false);
        mPaint.setAlpha(BrowserSettingHelper.getInstance().isNightMode() ? 128 : 255);
        setImageType((byte) 1);
    }

    /**
     * Returns def when str can't be parsed, null included; "07" parses as 7.
     */
    private static int parseIntOrDefault(String str, int def)
    {
        try
        {
            def = Integer.parseInt(str);
        }
        catch (Exception ignore)
        {

        }
        return def;
    }

    // Draws the date as "MM.DD" from the digit drawables.
    public static Bitmap createDateBitmap(int month, int day)
    {
        Bitmap bitmap = null;

        // Returns null when either part is zero, or when creating the bitmap fails with an
        // OutOfMemoryError or any other exception.
        if (month != 0 && day != 0)
        {
            try
            {
                bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);

                int num_x = 0;
                int num_y = 0;

                // Month and day are split into tens and units, so month 3 and day 7 draw 0, 3,
                // point, 0, 7 from left to right. A digit whose drawable can't be loaded leaves a
                // blank slot.
                Drawable num_1 = ResourceUtils.getDrawable(getDigitResName(month / 10));
                if (num_1 != null)
                {
                    num_1.setBounds(num_x, num_y, num_x + DIGIT_WIDTH, num_y + DIGIT_HEIGHT);
                    num_1.draw(c);
                }

                num_x += DIGIT_WIDTH;
                Drawable num_2 = ResourceUtils.getDrawable(getDigitResName(month % 10));
                if (num_2 != null)
                {
                    num_2.setBounds(num_x, num_y, num_x + DIGIT_WIDTH, num_y + DIGIT_HEIGHT);
                    num_2.draw(c);
                }

                num_x += DIGIT_WIDTH;
                Drawable num_point = ResourceUtils.getDrawable("home_nav_weather_num_point");
                num_x += POINT_SPACING;
                if (num_point != null)
                {
                    // The point is POINT_TOP_OFFSET tall, and its bottom sits POINT_BOTTOM_OFFSET
                    // above the bottom of the digits.
                    num_point.setBounds(num_x, num_y + DIGIT_HEIGHT - POINT_TOP_OFFSET - POINT_BOTTOM_OFFSET, num_x + POINT_WIDTH, num_y + DIGIT_HEIGHT - POINT_BOTTOM_OFFSET);
                    num_point.draw(c);
                }

                num_x += POINT_WIDTH;
                num_x += POINT_SPACING;
                Drawable num_3 = ResourceUtils.getDrawable(getDigitResName(day / 10));
                if (num_3 != null)
                {
                    num_3.setBounds(num_x, num_y, num_x + DIGIT_WIDTH, num_y + DIGIT_HEIGHT);
                    num_3.draw(c);
                }

                num_x += DIGIT_WIDTH;
                Drawable num_4 = ResourceUtils.getDrawable(getDigitResName(day % 10));
                if (num_4 != null)
                {
                    num_4.setBounds(num_x, num_y, num_x + DIGIT_WIDTH, num_y + DIGIT_HEIGHT);
                    num_4.draw(c);
                }
            }
            catch (OutOfMemoryError oom)
            {

            }
            catch (Exception e2)
            {

            }
        }

        return bitmap;
    }

    public static String getDigitResName(int digit)
    {
        String res = "home_nav_weather_num_0";

        // Any value outside 0..9 falls back to the zero digit, so -1 and 12 both give the 0
        // drawable.
        if (digit < 0 || digit > 9)
        {
            digit = 0;
        }

        switch (digit)
        {
            case 0:
                res = "home_nav_weather_num_0";
                break;
            case 1:
                res = "home_nav_weather_num_1";
                break;
            case 2:
                res = "home_nav_weather_num_2";
                break;
            case 3:
                res = "home_nav_weather_num_3";
                break;
            case 4:
                res = "home_nav_weather_num_4";
                break;
            case 5:
                res = "home_nav_weather_num_5";
                break;
            case 6:
                res = "home_nav_weather_num_6";
                break;
            case 7:
                res = "home_nav_weather_num_7";
                break;
            case 8:
                res = "home_nav_weather_num_8";
                break;
            case 9:
                res = "home_nav_weather_num_9";
                break;
        }
        return res;
    }

    @Override
    public Drawable loadDrawable(ImageRequest request, Bitmap src)
    {
        // The stamp is rebuilt on every image load, using the month and day stored at that moment.
        mBitmap = createDateBitmap(mMonth, mDay);

        return super.loadDrawable(request, src);
    }

    @Override
    public void clearBitmap(ImageRequest request)
    {
        super.clearBitmap(request);
        mBitmap = null;
    }

    /**
     * Parses "month.day". An empty date clears everything, and a string without a dot leaves both
     * parts 0, so no stamp is drawn. A month outside 1..12 or a day outside 1..31, unparseable
     * parts included, is replaced separately by today's month or day, so "13.5" parsed in March
     * gives 3 and 5.
     */
    public void setDate(String date)
    {
        do
        {
            if (TextUtils.isEmpty(date))
            {
                mMonth = 0;
                mDay = 0;
                mBitmap = null;
                break;
            }
            int month = 0;
            int day = 0;
            int index = date.indexOf(".");
            if (index > -1 && index < date.length())
            {
                String mStr = date.substring(0, index);
                String dStr = date.substring(index + 1);
                month = parseIntOrDefault(mStr, 0);
                day = parseIntOrDefault(dStr, 0);

                if (month < 1 || month > 12 || day < 1 || day > 31)
                {
                    Date d = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(d);
                    int min_month = cal.get(Calendar.MONTH) + 1;
                    int min_day = cal.get(Calendar.DAY_OF_MONTH);

                    if (month < 1 || month > 12)
                    {
                        month = min_month;
                    }

                    if (day < 1 || day > 31)
                    {
                        day = min_day;
                    }
                }
            }
            else
            {
                // 显示默认图片
            }

            // A changed date drops the old bitmap; the new one appears only after the next
            // loadDrawable.
            if (mMonth != month || mDay != day)
            {
                mBitmap = null;
            }
            mMonth = month;
            mDay = day;
        } while (false);
    }

    /**
     * The video's length and play count, written at the bottom of the tag, for this item.
     */
    public void setTagInfo(String videoLength, String playCounts, String itemId)
    {
        mItemId = itemId;
        // With play counts the caption is the length, a space and the counts, such as "03:12
        // 1000"; without them it is the length alone.
        setContent(TextUtils.isEmpty(playCounts) ? videoLength : videoLength + " " + playCounts, null, 1);
    }

    @Override
    public Drawable createDrawable(Object request, Object bitmap)
    {
        // The request must be an ImageRequest and the bitmap a Bitmap or null, or the casts throw
        // ClassCastException.
        return loadDrawable((ImageRequest) request, (Bitmap) bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The stamp is painted only once the inherited mImageLoaded flag is set, a bitmap exists
        // and both date parts are non-zero.
        if (mImageLoaded)
        {
            do {
                if (mBitmap == null)
                {
                    break;
                }

                if (mMonth == 0 || mDay == 0)
                {
                    break;
                }

                canvas.drawBitmap(mBitmap, null, mDrawRect, mPaint);
            } while (false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (changed)
        {
            int width = right - left;
            int height = bottom - top;

            // Centers the stamp horizontally and ends it BOTTOM_MARGIN above the bottom. With
            // width 300, height 200, a 48 by 20 bitmap and a margin of 8, it spans 126..174 across
            // and 172..192 down. It is recomputed only when the bounds change.
            mDrawRect.set((width - BITMAP_WIDTH) / 2, height - BITMAP_HEIGHT - BOTTOM_MARGIN, (width + BITMAP_WIDTH) / 2, height - BOTTOM_MARGIN);
        }
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();

        // Refreshes the night-mode alpha so the stamp dims or brightens with the theme.
        mPaint.setAlpha(BrowserSettingHelper.getInstance().isNightMode() ? 128 : 255);
    }
}
