package com.tencent.mtt.base.report;

public class DownloadStat {
}
