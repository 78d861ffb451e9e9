package com.tencent.mtt.base.stat;

/** Values the stat stubs of other parts leave for the next report. */
public class StatStubManager {
	/** The last count a notification reported. */
	public static String lastCount = "";
}
