/*
 * Finds which activities can open a browsable VIEW intent for the help URL, and where
 * com.tencent.mtt.MainActivity sits among them. getInstance creates one chooser on first call, and
 * its constructor runs locateMainActivity. That method builds the intent and calls buildChoices.
 * buildChoices queries the PackageManager, keeps the entries that match the first one's priority
 * and default flag, and sorts them. It puts any extra intents first, then hands runs of entries
 * with equal labels to addGroup. Callers read choiceCount and mainIndex afterwards;
 * DefaultBrowserPrompt reads choiceCount. getInstance has no locking.
 */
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

public class DefaultBrowserChooser {

	/**
	 * Replaced by each buildChoices call that finds at least one activity; an empty query leaves
	 * the previous list, so it stays null after construction when nothing matches.
	 */
	private List<ChoiceItem> choices;

    /**
     * Stays 0 when there are fewer than two choices or MainActivity is not among them.
     */
    public int mainIndex = 0;
    /**
     * Set only when more than one choice exists, otherwise left at 0.
     */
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

	/**
	 * extraLabel is set only for entries whose label is shared, to tell them apart; intent is
	 * non-null only for entries that come from extraIntents.
	 */
	public final class ChoiceItem {

		public ResolveInfo info;
		public CharSequence label;
		public CharSequence extraLabel;
		public Intent intent;

		public ChoiceItem(ResolveInfo info, CharSequence label,
				CharSequence extraLabel, Intent intent) {
			this.label = label;
			this.info = info;
			this.extraLabel = extraLabel;
			this.intent = intent;
		}

	}
	
	private void locateMainActivity() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        if (BrowserEngine3.getInstance().isFullVersion()) {
            intent.setData(Uri.parse(ResourceUtils.getString(R.string.help_url)));
        } else {
            intent.setData(Uri.parse(ResourceUtils.getString(R.string.help_url_lite)));
        }
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// This component only marks the intent as the system resolver's; buildChoices clears it
		// before querying, so every matching activity is listed.
		intent.setClassName("android",
				"com.android.internal.app.ResolverActivity");
		intent.putExtra("set_default_browser", true);
		buildChoices(intent, null);
		try {
            if (choices != null && choices.size() > 1) {
                choiceCount = choices.size();
                // Scanning from the end keeps the last matching index, e.g. [A, MainActivity, B]
                // gives mainIndex 1 and choiceCount 3. An entry with a null activityInfo or name
                // ends the scan through the catch and leaves mainIndex as it was.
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

    public void buildChoices(Intent intent, Intent extraIntents[]) {
		Intent queryIntent;
		queryIntent = new Intent(intent);
		queryIntent.setComponent(null);
		// Clears only bit 0x00800000 of the caller's flags and keeps all the others.
		queryIntent.setFlags(intent.getFlags() & 0xff7fffff);

		PackageManager pm = packageManager;
		// MATCH_DEFAULT_ONLY keeps activities that accept implicit intents, which is what the
		// system chooser offers.
		List<ResolveInfo> tmpAppList = pm.queryIntentActivities(queryIntent, PackageManager.GET_RESOLVED_FILTER | PackageManager.MATCH_DEFAULT_ONLY);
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
		ResolveInfo firstInfo = tmpAppList.get(0);
		// When an entry differs, the inner loop cuts the list down to l entries, and the outer
		// loop then stops. Example: priorities [0, 0, -1, 0] leave 2 entries.
		for (int l = 1; l < viewListSize; l++) {
			ResolveInfo r1 = tmpAppList.get(l);
			if (firstInfo.priority != r1.priority
					|| firstInfo.isDefault != r1.isDefault) {
				while (l < viewListSize) {
					tmpAppList.remove(l);
					viewListSize--;
				}
			}
		}
		if (viewListSize > 1) {
			// On Meizu devices the browser named like setting_browser is sorted first; elsewhere
			// entries sort by display name.
			if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().equals("meizu")) {
				Collections.sort(tmpAppList, new DefaultBrowserChooser.LabelComparator(pm));
			} else {
				Collections.sort(tmpAppList,
						new ResolveInfo.DisplayNameComparator(pm));
			}
		}

        choices = new ArrayList<DefaultBrowserChooser.ChoiceItem>();
		// Extra intents are listed before all queried entries, and only those that resolve to an
		// activity; a LabeledIntent supplies its own label and icon.
		if (extraIntents != null) {
			for (int i = 0; i < extraIntents.length; i++) {
				Intent extraIntent = extraIntents[i];
				if (extraIntent != null) {
					ActivityInfo activityinfo = extraIntent.resolveActivityInfo(pm,
							0);
					if (activityinfo != null) {
						ResolveInfo extraInfo = new ResolveInfo();
						extraInfo.activityInfo = activityinfo;
						if (extraIntent instanceof LabeledIntent) {
							LabeledIntent labeledintent = (LabeledIntent) extraIntent;
							extraInfo.resolvePackageName = labeledintent
									.getSourcePackage();
							extraInfo.labelRes = labeledintent
									.getLabelResource();
							extraInfo.nonLocalizedLabel = labeledintent
									.getNonLocalizedLabel();
							extraInfo.icon = labeledintent
									.getIconResource();
						}
						choices.add(new ChoiceItem(extraInfo,
								extraInfo.loadLabel(pm), null, extraIntent));
					}
				}
			}
		}
		//
		// Next, group all adjacent elements that have the same label together,
		// so we don't have two apps named e.g. "Video"
		//
		ResolveInfo groupInfo = tmpAppList.get(0);
		// The null fallback for the first label is applied only inside the loop, so with a single
		// entry a null label is passed through as is.
		CharSequence groupLabel = groupInfo.loadLabel(pm);
		int groupStart = 0;
		// Example: labels [Browser, Browser, Chrome] give addGroup(0, 1) and then the final
		// addGroup(2, 2).
		for (int k = 1; k < viewListSize; k++) {
			if (groupLabel == null)
				groupLabel = groupInfo.activityInfo.packageName;
			ResolveInfo curInfo = tmpAppList.get(k);
			CharSequence label = curInfo.loadLabel(pm);
			if (label == null)
				label = curInfo.activityInfo.packageName;
			if (!label.equals(groupLabel)) {
				addGroup(tmpAppList, groupStart, k - 1, groupInfo, groupLabel);
				groupStart = k;
				groupInfo = curInfo;
				groupLabel = label;
			}
		}

		// Adds the last open group; the list is known to be non-empty from the size check above.
		addGroup(tmpAppList, groupStart, viewListSize - 1, groupInfo, groupLabel);
	}

	/**
	 * A one-entry group gets just its label. A larger group is told apart by application label
	 * when all labels are present and distinct, otherwise by package name. Example: two "Browser"
	 * activities from apps X and Y get X and Y; from two apps both labelled X they get their
	 * package names.
	 */
	private void addGroup(List<ResolveInfo> resolveInfoList,
			int start, int end, ResolveInfo groupInfo, CharSequence groupLabel) {
		int count = (end - start) + 1;
		if (count == 1) {
			choices.add(new ChoiceItem(groupInfo, groupLabel,
					null, null));
		} else {
			HashSet<CharSequence> appLabels = null;
			boolean usePackageNames = false;
			CharSequence appLabel = groupInfo.activityInfo.applicationInfo.loadLabel(packageManager);
			if (appLabel == null) usePackageNames = true;
			if (!usePackageNames) {
				appLabels = new HashSet<CharSequence>();
				appLabels.add(appLabel);
				for (int index = start + 1; index <= end; index++) {
					ResolveInfo otherInfo = resolveInfoList.get(index);
					CharSequence otherAppLabel = otherInfo.activityInfo.applicationInfo
							.loadLabel(packageManager);
					if (otherAppLabel == null || appLabels.contains(otherAppLabel)) {
						usePackageNames = true;
						break;
					}
					appLabels.add(otherAppLabel);
				}
				appLabels.clear();
			}
			for (; start <= end; start++) {
				ResolveInfo info = resolveInfoList.get(start);
				if (usePackageNames) {
					CharSequence packageName = info.activityInfo.packageName;
					choices.add(new ChoiceItem(info, groupLabel,
							packageName, null));
				} else {
					choices.add(new ChoiceItem(
							info,
							groupLabel,
							info.activityInfo.applicationInfo
									.loadLabel(packageManager), null));
				}
			}
		}
	}

	/**
	 * Raw Comparator over ResolveInfo. Labels that match the setting_browser string after trimming
	 * and lower-casing sort first, and ties between two such labels use String.compareTo. All
	 * other labels use case-sensitive String.compareTo.
	 */
	public static class LabelComparator implements Comparator {

		private PackageManager packageManager;
		
		public LabelComparator(PackageManager packageManager) {
			super();
			this.packageManager = packageManager;
		}

		public final int compareLabels(ResolveInfo lhs,
				ResolveInfo rhs) {
			String lhsLabel = lhs.loadLabel(packageManager).toString();
			if (lhsLabel == null)
				lhsLabel = lhs.activityInfo.name;
			String rhsLabel = rhs.loadLabel(packageManager).toString();
			if (rhsLabel == null)
				rhsLabel = rhs.activityInfo.name;
			lhsLabel = lhsLabel.trim();
			rhsLabel = rhsLabel.trim();

			if (lhsLabel.toLowerCase().equals(ResourceUtils.getString(R.string.setting_browser))) { // 名称与 setting_browser 相同的浏览器排在最前
				return rhsLabel.toLowerCase().equals(ResourceUtils.getString(R.string.setting_browser)) ? lhsLabel.compareTo(rhsLabel) : -1;
			} else if (rhsLabel.toLowerCase().equals(ResourceUtils.getString(R.string.setting_browser))) {
				return 1;
			} else {
				return lhsLabel.compareTo(rhsLabel);
			}
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareLabels((ResolveInfo) lhs, (ResolveInfo) rhs);
		}

	}
}
