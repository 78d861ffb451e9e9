/*
 * Builds QBIconTextButton entries for popup menus, where the view id set on each button identifies
 * the menu action. createMenuItem maps a fixed set of numeric ids to string resources through
 * setItemText. createLinkMenuItem fills a button with caller-supplied text, tag and optional icon
 * through bindItem, under id 604. Both return new, unattached buttons, and the class keeps no
 * state between calls.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mttkankan.R;

public class PopupMenuItemFactory
{

    /**
     * Returns null rather than an empty button when title, url or ext2 is null, so callers must
     * check the result. When all three are present, the button always gets id 604 and is built by
     * bindItem.
     */
    public static QBIconTextButton createLinkMenuItem(Context context, String title, String url, Drawable icon, Bundle ext2)
    {
        QBIconTextButton item = null;
        if(title != null && url != null && ext2 != null){
            item = new QBIconTextButton(context);
            bindItem(item, 604, title, url, icon, ext2);
        }
        return item;
    }

    /**
     * Always returns a new button, but the text and id are set only inside a matching case. An id
     * outside the listed values therefore yields a button with no text and the id the button had
     * when it was constructed. Each case passes its own id to setItemText, so the button's id
     * equals the requested id. Example: createMenuItem(ctx, 503) gives a button with id 503 whose
     * text comes from center_pop_menu_copy_link.
     */
    public static QBIconTextButton createMenuItem(Context context, int id){
        QBIconTextButton item = new QBIconTextButton(context);
        switch (id)
        {
            case 800:{
                setItemText(item, 800, R.string.home_nav_delete_frequent);
                break;
            }
            case 4000:{
                setItemText(item, 4000, R.string.frequent_hold);
                break;
            }
            case 4001:{
                setItemText(item, 4001, R.string.frequent_unhold);
                break;
            }
            case 305:{
                setItemText(item, 305, R.string.center_pop_menu_set_font);
                break;
            }

            case 500: {
                setItemText(item, 500, R.string.center_pop_menu_open_back);
                break;
            }

            case 501: {
                setItemText(item, 501, R.string.center_pop_menu_open_new);
                break;
            }
            case 502: {
                setItemText(item, 502, R.string.center_pop_menu_share);
                break;
            }
            case 503: {
                setItemText(item, 503, R.string.center_pop_menu_copy_link);
                break;
            }
            case 504: {
                setItemText(item, 504, R.string.center_pop_menu_copy_page_link);
                break;
            }
            case 505: {
                setItemText(item, 505, R.string.center_pop_menu_open_cloaking);
                break;
            }
            case 600: {
                setItemText(item, 600, R.string.center_pop_menu_image_save);
                break;
            }
            case 601: {
                setItemText(item, 601, R.string.image_share);
                break;
            }
            case 602: {
                setItemText(item, 602, R.string.center_pop_menu_image_show_normal);
                break;
            }
            // 604 is also the id createLinkMenuItem assigns, so this translate entry and link
            // items share one action id, and a handler that reads getId() sees them as the same
            // value.
            case 604: {
                setItemText(item, 604, R.string.center_pop_menu_x5readmode_translate);
                break;
            }
            case 605: {
                setItemText(item, 605, R.string.center_pop_menu_image_qrcode);
                break;
            }
            case 606: {
                setItemText(item, 606, R.string.center_pop_menu_image_check_normal);
                break;
            }
            case 700: {
                setItemText(item, 700, R.string.center_pop_menu_select_copy);
                break;
            }
            case 701: {
                setItemText(item, 701, R.string.center_pop_menu_copy_all);
                break;
            }
            case 1000: {
                setItemText(item, 1000, R.string.center_pop_menu_email_send);
                break;
            }
            case 1001: {
                setItemText(item, 1001, R.string.center_pop_menu_email_save_contact);
                break;
            }
            case 1002: {
                setItemText(item, 1002, R.string.center_pop_menu_email_copy_email);
                break;
            }
            case 902: {
                setItemText(item, 902, R.string.center_pop_menu_tel_save_contact);
                break;
            }
            case 901: {
                setItemText(item, 901, R.string.center_pop_menu_tel_sms);
                break;
            }
            case 900: {
                setItemText(item, 900, R.string.center_pop_menu_tel_call);
                break;
            }
            case 903: {
                setItemText(item, 903, R.string.center_pop_menu_tel_copy_phonenumber);
                break;
            }

            case 704: {
                setItemText(item, 704, R.string.x5_pop_menu_choose_text);
                break;
            }
            case 705: {
                setItemText(item, 705, R.string.x5_pop_menu_select_alltext);
                break;
            }
            case 706: {
                setItemText(item, 706, R.string.copy);
                break;
            }
            case 707: {
                setItemText(item, 707, R.string.cut);
                break;
            }
            case 708: {
                setItemText(item, 708, R.string.x5_pop_menu_paste);
                break;
            }
            case 709: {
                setItemText(item, 709, R.string.clipboard_title);
                break;
            }
            case 710: {
                setItemText(item, 710, R.string.longtext_title);
                break;
            }
            case 711: {
                setItemText(item, 711, R.string.x5_pop_menu_switch_ime);
                break;
            }
            case 3011: {
                setItemText(item, 3011, R.string.center_pop_menu_x5readmode_share);
                break;
            }
            case 811: {
                setItemText(item, 811, R.string.add_hyperlink_to_favplus);
                break;
            }
            case 814: {
                setItemText(item, 814, R.string.add_webpage_to_favplus);
                break;
            }

            case 3100: {
                setItemText(item, 3100, R.string.menu_tools_box);
                break;
            }
            case 3200: {
                setItemText(item, 3200, R.string.reader_wx_send_to);
                break;
            }
            case 3201: {
                setItemText(item, 3201, R.string.reader_wx_store);
                break;
            }
            case 3202: {
                setItemText(item, 3202, R.string.reader_wx_open_thirdparty);
                break;
            }
            // 4002 reuses the delete-frequent label of 800, so the two entries look identical on
            // screen and only their ids set them apart.
            case 4002:{
                setItemText(item, 4002, R.string.home_nav_delete_frequent);
                break;
            }
        }

        return item;
    }


    /**
     * Resolves strid through ResourceUtils at call time, so the text follows the current
     * resources. It stores id with setId, which is the only per-action value createMenuItem puts
     * on the button.
     */
    private static void setItemText(QBIconTextButton item, int id , int strid ){
        item.setText(ResourceUtils.getString(strid));
        item.setId(id);
    }

    /**
     * Sets an icon only when icon is non-null. The url parameter becomes the view tag, the title
     * parameter the visible text, and id the view id.
     */
    private static void bindItem(QBIconTextButton item, int id, String url, String title, Drawable icon, Bundle ext2){
        if(icon != null)
            item.setIconDrawable(icon);
        item.setTag(url);
        item.setText(title);
        item.setId(id);
    }

}
