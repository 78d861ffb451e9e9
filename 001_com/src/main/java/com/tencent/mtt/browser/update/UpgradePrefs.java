/*
 * Singleton preference store for upgrade state, kept in MediaPrefs' preferences: the merged
 * incremental package path, the merge, download and result flags, and the new-version-by-check
 * flag. Every write goes through EditorUtils.apply. isMergeSucceeded and isMergeFailed derive
 * their state from the stored path, the merge flag and whether the file is on disk.
 */
package com.tencent.mtt.browser.update;

import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.browser.setting.prefs.MediaPrefs;

public final class UpgradePrefs extends MediaPrefs {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final UpgradePrefs INSTANCE = new UpgradePrefs();

    private UpgradePrefs() {
    }

    public static UpgradePrefs getInstance()
    {
        return INSTANCE;
    }

    public void setIncrementalQarPath(String path) {
        EditorUtils.apply(preferences.edit().putString("key_upgrade_incr_qar_path2431",path));
    }

    public void setIncrementalQarResult(boolean result) {
        EditorUtils.apply(preferences.edit().putBoolean("key_upgrade_incr_qar_result2431",result));
    }

    /**
     * Returns "" when no path was ever stored, which isMergeSucceeded relies on through its length
     * check.
     */
    public String getIncrementalQarPath() {
        return preferences.getString("key_upgrade_incr_qar_path2431","");
    }

    public void setIncrementalMerge(boolean merge) {
        EditorUtils.apply(preferences.edit().putBoolean("key_upgrade_incr_merge2431",merge));
    }


    public boolean isIncrementalQarResult() {
        return preferences.getBoolean("key_upgrade_incr_qar_result2431", false);
    }

    public boolean isIncrementalMerge() {
        return preferences.getBoolean("key_upgrade_incr_merge2431", false);
    }

    public boolean isIncrementalDownload() {
        return preferences.getBoolean("key_upgrade_incr_download2431", false);
    }

    public void setIncrementalDownload(boolean download) {
        EditorUtils.apply(preferences.edit().putBoolean("key_upgrade_incr_download2431",download));
    }

    /** A merge has left the merged package on disk. */
    public boolean isMergeSucceeded() {
        // File existence is checked on every call, so deleting the file turns this false even
        // while the path is still stored.
        String path = getIncrementalQarPath();
        return path.length() > 0 && new java.io.File(path).exists();
    }

    /** A merge was started and left no merged package. */
    public boolean isMergeFailed() {
        // Example: merge flag true and stored path "" gives true; merge flag false always gives
        // false.
        return isIncrementalMerge() && !isMergeSucceeded();
    }

    public void setNewVersionByCheck(boolean newVersionByCheck) {
        EditorUtils.apply(preferences.edit().putBoolean("key_is_new_version_bycheck",newVersionByCheck));
    }
}
