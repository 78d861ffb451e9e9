package com.tencent.mtt.base.download;

public class DownloadTaskManager {
}
