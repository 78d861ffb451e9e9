package com.tencent.mtt.browser.setting.defaultbrowser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the apps that can open a browsable VIEW of the help url. From this it records how many
 * handlers exist and where MainActivity sits among them. The work is done once, on the first
 * getInstance.
 */
public class DefaultBrowserChooser {

	private List<ChoiceItem> choices;

    public int mainIndex = 0;
    public int choiceCount = 0;

    private PackageManager packageManager = AppContext.getContext().getPackageManager();
    private String manufacturer = DeviceUtils.getManufacturer();

    private DefaultBrowserChooser() {
	    locateMainActivity();
	}

	private static DefaultBrowserChooser instance;

	public static DefaultBrowserChooser getInstance() {
		if (instance == null) {
			instance = new DefaultBrowserChooser();
		}

		return instance;
	}

	public final class ChoiceItem {

		public ResolveInfo info;
		public CharSequence label;
		public CharSequence extraLabel;
		public Intent intent;

		public ChoiceItem(ResolveInfo resolveinfo, CharSequence charsequence,
				CharSequence charsequence1, Intent intent) {
			label = charsequence;
			info = resolveinfo;
			extraLabel = charsequence1;
			this.intent = intent;
		}

	}
	
	/**
	 * The intent targets ResolverActivity with the set_default_browser extra. buildChoices clears
	 * the component, so the query matches every handler of the url.
	 */
	private void locateMainActivity() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        if (BrowserEngine3.getInstance().isFullVersion()) {
            intent.setData(Uri.parse(ResourceUtils.getString(R.string.help_url)));
        } else {
            intent.setData(Uri.parse(ResourceUtils.getString(R.string.help_url_lite)));
        }
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setClassName("android",
				"com.android.internal.app.ResolverActivity");
		intent.putExtra("set_default_browser", true);
		buildChoices(intent, null);
		try {
            // choiceCount is set only for two or more choices; otherwise it stays 0. mainIndex
            // stays 0 if MainActivity is absent. Searching from the end finds the last match.
            if (choices != null && choices.size() > 1) {
                choiceCount = choices.size();
                for (int idx = choices.size() - 1; idx > -1; --idx) {
                    if (choices.get(idx).info.activityInfo.name.equals("com.tencent.mtt.MainActivity")) {
                        mainIndex = idx;
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
        }
	}

    public void buildChoices(Intent intent, Intent intent1[]) {
		Intent intent2;
		intent2 = new Intent(intent);
		intent2.setComponent(null);
		// The mask clears the single bit 0x00800000 and keeps all other flags.
		intent2.setFlags(intent.getFlags() & 0xff7fffff);

		PackageManager pm = packageManager;
		List<ResolveInfo> tmpAppList = pm.queryIntentActivities(intent2, PackageManager.GET_RESOLVED_FILTER | PackageManager.MATCH_DEFAULT_ONLY);
		if (tmpAppList == null) {
			return;
		}
		int viewListSize = tmpAppList.size();
		if (viewListSize <= 0)
			return;
		//
		// First, trim down the set of apps we will display: from the first
		// entry whose priority or default flag differs from the first one,
		// remove it and everything after it.
		//
		ResolveInfo resolveinfo = tmpAppList.get(0);
		// From the first entry whose priority or default flag differs from entry 0, the rest of
		// the list is removed. l then equals viewListSize, which ends the loop. For example,
		// priorities 0, 0, -1, 0 keep only the first two.
		for (int l = 1; l < viewListSize; l++) {
			ResolveInfo r1 = tmpAppList.get(l);
			if (resolveinfo.priority != r1.priority
					|| resolveinfo.isDefault != r1.isDefault) {
				while (l < viewListSize) {
					tmpAppList.remove(l);
					viewListSize--;
				}
			}
		}
		// On Meizu devices entries labelled like setting_browser sort first and the rest sort by
		// case-sensitive label. Elsewhere the platform display-name order is used.
		if (viewListSize > 1) {
			if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().equals("meizu")) {
				Collections.sort(tmpAppList, new DefaultBrowserChooser.LabelComparator(pm));
			} else {
				Collections.sort(tmpAppList,
						new ResolveInfo.DisplayNameComparator(pm));
			}
		}

        choices = new ArrayList<DefaultBrowserChooser.ChoiceItem>();
		// Extra intents come before the resolved apps. Any that resolve to no activity are
		// dropped.
		if (intent1 != null) {
			for (int i = 0; i < intent1.length; i++) {
				Intent intent3 = intent1[i];
				if (intent3 != null) {
					ActivityInfo activityinfo = intent3.resolveActivityInfo(pm,
							0);
					if (activityinfo != null) {
						ResolveInfo resolveinfo1 = new ResolveInfo();
						resolveinfo1.activityInfo = activityinfo;
						if (intent3 instanceof LabeledIntent) {
							LabeledIntent labeledintent = (LabeledIntent) intent3;
							resolveinfo1.resolvePackageName = labeledintent
									.getSourcePackage();
							resolveinfo1.labelRes = labeledintent
									.getLabelResource();
							resolveinfo1.nonLocalizedLabel = labeledintent
									.getNonLocalizedLabel();
							resolveinfo1.icon = labeledintent
									.getIconResource();
						}
						choices.add(new ChoiceItem(resolveinfo1,
								resolveinfo1.loadLabel(pm), null, intent3));
					}
				}
			}
		}
		//
		// Next, group all adjacent elements that have the same label together,
		// so we don't have two apps named e.g. "Video"
		//
		ResolveInfo resolveInfo2 = tmpAppList.get(0);
		// Sorting put equal labels next to each other, so each run of equal labels becomes one
		// group. A null label falls back to the package name. The last group is added after the
		// loop.
		CharSequence charsequence = resolveInfo2.loadLabel(pm);
		int j = 0;
		for (int k = 1; k < viewListSize; k++) {
			if (charsequence == null)
				charsequence = resolveInfo2.activityInfo.packageName;
			ResolveInfo curresolveinfo = tmpAppList.get(k);
			CharSequence charsequence2 = curresolveinfo.loadLabel(pm);
			if (charsequence2 == null)
				charsequence2 = curresolveinfo.activityInfo.packageName;
			if (!charsequence2.equals(charsequence)) {
				addGroup(tmpAppList, j, k - 1, resolveInfo2, charsequence);
				j = k;
				resolveInfo2 = curresolveinfo;
				charsequence = charsequence2;
			}
		}

		addGroup(tmpAppList, j, viewListSize - 1, resolveInfo2, charsequence);
	}

	/**
	 * A group of one gets no extra label. Otherwise each entry's extra label is its application
	 * label, provided every application label in the group is non-null and distinct. If not,
	 * package names are used, e.g. two apps both labelled "Browser" are told apart by package.
	 */
	private void addGroup(List<ResolveInfo> resolveInfoList,
			int i, int j, ResolveInfo resolveinfo, CharSequence charsequence) {
		int l = (j - i) + 1;
		if (l == 1) {
			choices.add(new ChoiceItem(resolveinfo, charsequence,
					((CharSequence) (null)), null));
		} else {
			HashSet<CharSequence> hashset = null;
			boolean flag = false;
			CharSequence charsequence1 = resolveinfo.activityInfo.applicationInfo.loadLabel(packageManager);
			if (charsequence1 == null) flag = true;
			if (!flag) {
				hashset = new HashSet<CharSequence>();
				hashset.add(charsequence1);
				for (int i1 = i + 1; i1 <= j; i1++) {
					ResolveInfo resolveinfo1 = resolveInfoList.get(i1);
					CharSequence charsequence3 = resolveinfo1.activityInfo.applicationInfo
							.loadLabel(packageManager);
					if (charsequence3 == null || hashset.contains(charsequence3)) {
						flag = true;
						break;
					}
					hashset.add(charsequence3);
				}
				hashset.clear();
			}
			for (; i <= j; i++) {
				ResolveInfo resolveinfo2 = resolveInfoList.get(i);
				if (flag) {
					CharSequence charsequence2 = resolveinfo2.activityInfo.packageName;
					choices.add(new ChoiceItem(resolveinfo2, charsequence,
							charsequence2, null));
				} else {
					choices.add(new ChoiceItem(
							resolveinfo2,
							charsequence,
							resolveinfo2.activityInfo.applicationInfo
									.loadLabel(packageManager), null));
				}
			}
		}
	}

	public static class LabelComparator implements Comparator {

		private PackageManager packageManager;
		
		public LabelComparator(PackageManager packageManager) {
			super();
			this.packageManager = packageManager;
		}

		public final int compareLabels(ResolveInfo resolveinfo,
				ResolveInfo resolveinfo1) {
			String s = resolveinfo.loadLabel(packageManager).toString();
			if (s == null)
				s = resolveinfo.activityInfo.name;
			String s1 = resolveinfo1.loadLabel(packageManager).toString();
			if (s1 == null)
				s1 = resolveinfo1.activityInfo.name;
			s = s.trim();
			s1 = s1.trim();

			if (s.toLowerCase().equals(ResourceUtils.getString(R.string.setting_browser))) { // 名称与 setting_browser 相同的浏览器排在最前
				return s1.toLowerCase().equals(ResourceUtils.getString(R.string.setting_browser)) ? s.compareTo(s1) : -1;
			} else if (s1.toLowerCase().equals(ResourceUtils.getString(R.string.setting_browser))) {
				return 1;
			} else {
				return s.compareTo(s1);
			}
		}

		@Override
		public int compare(Object obj, Object obj1) {
			return compareLabels((ResolveInfo) obj, (ResolveInfo) obj1);
		}

	}
}
