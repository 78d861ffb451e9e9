package com.tencent.mtt.base.stat;

/** The traffic of one network task. */
public class FlowStat {
	public boolean isUpload;
	public boolean isCompleted;
	public int type;
	public String apn = "";
	public long flow;
	public String url = "";
}
