/*
 * Holds the app center's display name, read once from string resources when the class is first
 * loaded.
 */
package com.tencent.mtt.browser.url;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

/**
 *
 * @Description : 此类为创建AppCenter需要的字符串的封装类
 *
 */
public class AppCenterStrings {
	public static final String appCenterName = ResourceUtils.getString(R.string.app_center);
}
