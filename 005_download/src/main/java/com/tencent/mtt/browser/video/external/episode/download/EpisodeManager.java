/*
 * Turns a list of video episodes into download tasks and submits them as one batch to the default
 * DownloadManager. A single lazily built instance holds state other views read: the current page
 * URL, the autoSelect flag, and whether the current URL is to be ignored. createDownloadTasks
 * builds one parameter set per episode, names it with buildTitle and buildFilePath, and turns it
 * into a task with createTask. A listener must be set with setListener before calling it,
 * otherwise the tasks are built but never submitted.
 */
package com.tencent.mtt.browser.video.external.episode.download;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.download.engine.VideoDownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import java.util.ArrayList;

public class EpisodeManager
{
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile EpisodeManager instance;

    public static EpisodeManager getInstance()
    {
        if (instance == null)
            synchronized (EpisodeManager.class) {
                if (instance == null)
                    instance = new EpisodeManager();
            }
        return instance;
    }

    DownloadManager.TaskListCallback listener;
    public String currentUrl = null;
    public boolean autoSelect = true;
    public boolean ignoreCurrentUrl = false;

    /**
     * Type 1 and type 0 build a VideoDownloadTask, differing only in the first argument. Any other
     * type builds a plain DownloadTask2.
     */
    public DownloadTask2 createTask(DownloadTask taskParams)
    {
        Object task;
        if (taskParams.videoType == 1) {
            VideoDownloadTask videoTask = new VideoDownloadTask(true, taskParams.url, taskParams.fileName, taskParams.fileFolder, taskParams.fileSize, taskParams.referer);
            videoTask.setWebUrl(taskParams.webUrl);
            videoTask.setQuality(taskParams.quality);
            task = videoTask;
        } else if (taskParams.videoType == 0) {
            VideoDownloadTask videoTask = new VideoDownloadTask(false, taskParams.url, taskParams.fileName, taskParams.fileFolder, taskParams.fileSize, taskParams.referer);
            videoTask.setWebUrl(taskParams.webUrl);
            videoTask.setQuality(taskParams.quality);
            task = videoTask;
        } else {
            task = new DownloadTask2(AppContext.getContext(), taskParams.url, taskParams.fileName, taskParams.fileFolder, taskParams.fileSize, taskParams.referer);
        }

        // The flag bit is forced on both the parameters and the task, and merged with any flags
        // the task constructor already set.
        taskParams.flags |= 262144;
        ((DownloadTask2)task).setFlags(taskParams.flags | ((DownloadTask2)task).getFlags(), false);

        // Only turns silent mode on; a non-silent request leaves the task's own default.
        if (taskParams.silent) {
            ((DownloadTask2)task).setSilent(true);
        }

        return (DownloadTask2)task;
    }




    public String buildTitle(H5VideoEpisodeInfo episode, String qualityName)
    {
        // Precedence is mTitle, then the drama name (with the sub-id wrapped in two resource
        // strings for a series), then a name guessed from the video URL.
        String title = null;
        if (!TextUtils.isEmpty(episode.mTitle))
            title = episode.mTitle;
        else if (!TextUtils.isEmpty(episode.mDramaName)) {
            if (!episode.hasEpisodes())
                title = episode.mDramaName;
            else
                title = episode.mDramaName + " " + ResourceUtils.getString(2131493963) + episode.mSubId + ResourceUtils.getString(2131493964);
        } else {
            title = UrlUtils.guessFileName(episode.mVideoUrl, null, null);
        }
        // Truncation happens before the quality name is appended, e.g. an 80-character title
        // becomes 50 characters plus " " and the quality name.
        if ((!TextUtils.isEmpty(title)) && (title.length() > 50))
            title = title.substring(0, 50);
        if (qualityName != null)
            title = title + " " + qualityName;
        return title;
    }

    // Picks the name and extension of the downloaded file and makes it unique in the download folder.
    public String buildFilePath(String fileName, String url, String preferredName, int videoTypeValue, String mimeType)
    {
        String extension = null;
        String baseName = null;
        // An empty name falls back to one guessed from the URL, then is split at its last dot into
        // base name and extension, e.g. "clip.flv" gives "clip" and ".flv".
        if (TextUtils.isEmpty(fileName)) {
            fileName = UrlUtils.guessFileName(url, null, null);
        }
        if (!(TextUtils.isEmpty(fileName)) && (fileName.lastIndexOf(46) >= 0)) {
            extension = fileName.substring(fileName.lastIndexOf(46));
            baseName = fileName.substring(0, fileName.lastIndexOf(46));
        } else {
            baseName = fileName;
        }

        IMediaPlayer.VideoType videoType = IMediaPlayer.VideoType.valueOf(videoTypeValue);
        // An unknown type is inferred from the extension or name: anything mentioning m3u8 becomes
        // M3U8, everything else MP4.
        if (videoType == IMediaPlayer.VideoType.UNKNOW) {
            if ((extension == null) || (extension.length() < 2)) {
                if ((fileName != null) && (fileName.toLowerCase().contains("m3u8")))
                    videoType = IMediaPlayer.VideoType.M3U8;
                else
                    videoType = IMediaPlayer.VideoType.MP4;
            }
            else if (extension.toLowerCase().endsWith("m3u8"))
                videoType = IMediaPlayer.VideoType.M3U8;
            else
                videoType = IMediaPlayer.VideoType.MP4;
        }
        String targetName = null;
        String md5 = Md5Utils.getMD5(url);
        String downloadDir = ConfigUtils2.getVideoDownloadDir();
        if (videoType == IMediaPlayer.VideoType.M3U8) {
            // M3U8 files always end in ".m3u8"; the name prefers preferredName, then the base
            // name, then the URL's MD5.
            targetName = TextUtils.isEmpty(preferredName) ? (TextUtils.isEmpty(baseName) ? md5 : baseName) + ".m3u8" : preferredName + ".m3u8";
        }
        else if (videoType == IMediaPlayer.VideoType.MP4)
        {
            // MP4 keeps the original extension only when isVideoFile accepts the name, otherwise
            // ".mp4" is used.
            if ((extension == null) || (!ConfigUtils2.isVideoFile(fileName, mimeType)))
                extension = ".mp4";
            targetName = TextUtils.isEmpty(preferredName) ? (!TextUtils.isEmpty(baseName) ? baseName : md5) + extension : preferredName + extension;
        }
        // renameFileIfExist keeps the chosen name from reusing one already present in the download
        // folder.
        return FileUtils.renameFileIfExist(downloadDir, targetName);
    }


    /**
     * synchronized so concurrent requests build and submit their batches one at a time.
     */
    public synchronized void createDownloadTasks(int videoTypeValue, String url, int qualityIndex, int qualityCount, ArrayList<H5VideoEpisodeInfo> episodes) {
        String qualityName = null;
        String extension = null;
        ArrayList tasks = new ArrayList();
        episodes.size();

        String[] qualityNames = ResourceUtils.getStringArray(2131165214);
        // Clamps the quality index into the names array, e.g. -2 becomes 0 and 9 with four names
        // becomes 3.
        if (qualityIndex < 0)
            qualityIndex = 0;
        else if (qualityIndex >= qualityNames.length) {
            qualityIndex = qualityNames.length - 1;
        }

        // A quality name is added to titles only when more than one quality is offered.
        if (qualityCount > 1)
            qualityName = qualityNames[qualityIndex];
        else qualityName = null;

        for (int index = 0; index < episodes.size(); index++) {
            H5VideoEpisodeInfo episode = episodes.get(index);
            DownloadTask taskParams = new DownloadTask();
            // Episodes of drama type 3 produce no task.
            if (3 == episode.mDramaType)
                continue;

            extension = null;
            // Only the current episode can use the given URL; the others get a null URL, and the
            // type parameter is overwritten to UNKNOW, where it stays for every later episode in
            // the loop.
            if ((episode.mIsCurrentEpisode) && (url != null) && (!ignoreCurrentUrl)) {
                taskParams.url = url;
            } else {
                videoTypeValue = IMediaPlayer.VideoType.UNKNOW.value();
                taskParams.url = null;
            }

            taskParams.silent = false;
            String guessedName = UrlUtils.guessFileName(taskParams.url, null, null);
            String title = buildTitle(episode, qualityName);
            // When the URL gives no video file name but the title looks like one, the title
            // becomes the guessed name and loses its extension, e.g. "Ep 5.mp4" gives title "Ep
            // 5".
            if (!ConfigUtils2.isVideoFile(guessedName, null) && ConfigUtils2.isVideoFile(title, null)) {
                guessedName = buildTitle(episode, qualityName);
                int titleDot = guessedName.lastIndexOf(".");
                if (titleDot >= 0) {
                    title = guessedName.substring(0, titleDot);
                } else {
                    title = guessedName;
                }
            }

            int dotIndex = guessedName.lastIndexOf(46);
            if (dotIndex >= 0)
                extension = guessedName.substring(dotIndex);
            taskParams.fileSize = 0L;
            taskParams.referer = episode.mWebUrl;
            taskParams.webUrl = episode.mWebUrl;
            IMediaPlayer.VideoType videoType = IMediaPlayer.VideoType.valueOf(videoTypeValue);
            if (videoType == IMediaPlayer.VideoType.UNKNOW) {
                if ((extension != null) && (extension.toLowerCase().endsWith("m3u8")))
                    videoType = IMediaPlayer.VideoType.M3U8;
                else
                    videoType = IMediaPlayer.VideoType.MP4;
            }
            taskParams.videoType = videoType.value();
            taskParams.fileFolder = ConfigUtils2.getVideoDownloadDir();
            // Without a URL the title is used as-is; with one, buildFilePath derives a unique
            // path.
            if (taskParams.url == null)
                taskParams.fileName = title;
            else
                taskParams.fileName = buildFilePath(guessedName, taskParams.url, title, taskParams.videoType, taskParams.mimeType);

            taskParams.source = 2;
            taskParams.quality = qualityIndex;
            taskParams.flags |= 262144;
            taskParams.needConfirm = false;
            // Parameters whose type value is 99 produce no task.
            if (taskParams.videoType != 99) {
                tasks.add(createTask(taskParams));
            }
        }
        // With no listener the built tasks are dropped; the DownloadManager is fetched while
        // holding the BrowserEngine lock.
        if (listener != null) {
            DownloadManager downloadManager;
            synchronized (BrowserEngine.getInstance())
            {
                downloadManager = DownloadManager.getDefaultInstance();
            }
            downloadManager.processBatchTasks(tasks, listener);
        }
    }

    /**
     * Private so getInstance is the only way to obtain a manager.
     */
    private EpisodeManager()
    {
    }

    public void setListener(DownloadManager.TaskListCallback taskListener)
    {
        listener = taskListener;
    }

    public void clearListener() {
        listener = null;
    }
}
