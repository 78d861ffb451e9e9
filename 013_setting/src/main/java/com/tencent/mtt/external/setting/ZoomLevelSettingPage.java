/*
 * Offers three options that map one-to-one onto the home feeds update mode values 1 to 3 stored in
 * GeneralPrefs. buildOptions marks the stored mode as selected. onOptionSelected writes a changed
 * mode and reports it to SettingStatManager.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.external.setting.stat.SettingStatManager;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupView;

final class ZoomLevelSettingPage extends BaseSettingPage implements OptionGroupView.OnOptionSelectedListener {

	public ZoomLevelSettingPage(Context context) {
		super(context);
		
        buildOptions(context);
	}
	
	private void buildOptions(Context context) {
        OptionGroupView optionGroup = createOptionGroup(this, 
        		ResourceUtils.getString(SettingRes.StringIds.zoomLevelFirstOption),
        		ResourceUtils.getString(SettingRes.StringIds.zoomLevelSecondOption),
        		ResourceUtils.getString(SettingRes.StringIds.zoomLevelThirdOption));
        addView(optionGroup);
        
        // Modes 1, 2 and 3 select options 0, 1 and 2. Any other stored value shows the first
        // option without rewriting the preference.
        switch (GeneralPrefs.getInstance().getHomeFeedsUpdateMode()) {
        case 1:
            optionGroup.setSelectedIndex(0);
            break;
            
        case 2:
        	optionGroup.setSelectedIndex(1);
        	break;
        
        case 3:
        	optionGroup.setSelectedIndex(2);
        	break;
        
        default:
        	optionGroup.setSelectedIndex(0);
        	break;
        }
	}
	
	@Override
	public void onOptionSelected(int optionIndex) {
        int curMode = GeneralPrefs.getInstance().getHomeFeedsUpdateMode();
        int modeToSet = curMode;
        
        switch (optionIndex) {
        case 0:
            modeToSet = 1;
        	break;
        
        case 1:
        	modeToSet = 2;
        	break;
        	
        case 2:
        	modeToSet = 3;
        	break;
        }
        
        if (modeToSet != curMode) {
        	GeneralPrefs.getInstance().setHomeFeedsUpdateMode(modeToSet);
        	SettingStatManager.getInstance().onSettingChanged((byte) 1);
        }
	}
}
