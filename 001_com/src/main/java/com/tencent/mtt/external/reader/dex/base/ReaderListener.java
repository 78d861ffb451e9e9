package com.tencent.mtt.external.reader.dex.base;

import android.os.Bundle;

/**
 * The open reader hears the user's actions through this: what is an event id (3000 start,
 * 3014 bars shown, 3015-3019 search, 4009 page jump, 4010 sub-item), data its argument, and
 * result a bundle the reader may fill with an answer.
 */
public interface ReaderListener
{
	void onReaderEvent(int what, Object data, Bundle result);
}
