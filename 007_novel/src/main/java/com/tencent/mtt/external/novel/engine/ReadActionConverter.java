package com.tencent.mtt.external.novel.engine;

import com.tencent.mtt.browser.db.user.ReadActionEntity;
import com.tencent.mtt.external.novel.base.model.ReadActionRecord;

import java.util.ArrayList;
import java.util.List;

/** Turns stored reading sessions into the records the reporter uploads. */
public class ReadActionConverter {
	public static final ReadActionConverter instance = new ReadActionConverter();

	/** Appends a record for each stored session to out and returns it; null for a null list. */
	public ArrayList<ReadActionRecord> toReportList(List<ReadActionEntity> entities, ArrayList<ReadActionRecord> out) {
		if (entities == null)
			return null;
		for (ReadActionEntity e : entities) {
			if (e == null)
				continue;
			ReadActionRecord r = new ReadActionRecord();
			r.bookId = e.bookId;
			r.date = e.date;
			r.startTime = e.startTime;
			r.endTime = e.endTime;
			r.serialCount = e.serialCount;
			r.lastSerialId = e.lastSerialId;
			out.add(r);
		}
		return out;
	}
}
