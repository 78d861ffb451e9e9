/*
 * Turns a topic name into its public-zone form when eToPubZoneType is non-zero: every "_novel_"
 * becomes "_pubzone_", or "_pubzone" is appended if there is none. A zero type returns the name
 * unchanged.
 */
package com.tencent.mtt.external.novel.inhost.base;

/*
 * 此类实现将普通话题名字转换为公共话题名字
 * 使用方式
 * toPubZoneName(UiZoneName, eToPubZoneType)
 */

public class PubZoneNameUtils {
	/*
	 * 输入原始话题名，输出公共话题名
	 */
	public static String toPubZoneName(String strinputTopicName, int eToPubZoneType) {
		if (eToPubZoneType != 0) //源话题名变为公共话题名
		{
			if (strinputTopicName.contains("_novel_"))
				strinputTopicName = strinputTopicName.replace("_novel_", "_pubzone_");
			else
				strinputTopicName += "_pubzone";
		}
		return strinputTopicName;
	}
}
