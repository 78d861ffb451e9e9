package com.tencent.mtt.search.guide;

import MTT.SmartBox_GuideComm;
import MTT.SmartBox_GuideData;

/** One card of the search guide: its content (a SmartBox_GuideComm word) from the guide data. */
public class GuideItem {
	public Object content;

	public GuideItem(SmartBox_GuideData data) {
		this.content = data == null ? null : data.comm;
	}

	/** The word the card offers; empty when it has none. */
	public String getWord() {
		return content instanceof SmartBox_GuideComm && ((SmartBox_GuideComm) content).word != null
				? ((SmartBox_GuideComm) content).word : "";
	}
}
