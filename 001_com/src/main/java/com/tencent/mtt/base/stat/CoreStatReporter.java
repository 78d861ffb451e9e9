package com.tencent.mtt.base.stat;

/** Keeps the web core's wizard so the core's own statistics can be read from it. */
public class CoreStatReporter {
	private static final CoreStatReporter sInstance = new CoreStatReporter();
	private Object wizard;

	public static CoreStatReporter getInstance() {
		return sInstance;
	}

	public void setWizard(Object wizard) {
		this.wizard = wizard;
	}

	public Object getWizard() {
		return wizard;
	}
}
