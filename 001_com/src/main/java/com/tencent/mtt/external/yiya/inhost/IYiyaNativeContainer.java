package com.tencent.mtt.external.yiya.inhost;

/** The assistant page of the voice-assistant module (YiyaContainer), a NativePage. */
public interface IYiyaNativeContainer {
	void setYiyaDataCallback(YiyaDataCallback callback);

	/** Starts the conversation; fromWhere tells where the assistant was opened from. */
	void addInteractivePage(int fromWhere);

	/** Listens for one more request and adds it, with its answer, to the page. */
	void appendContent();
}
