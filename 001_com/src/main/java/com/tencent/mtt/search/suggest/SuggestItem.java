/*
 * Represents one row of the search suggestion list: a server associate result whose payload bytes
 * are decoded lazily, a history entry, or a locally built row. kind picks the decoder in
 * parsePayload and the history-versus-suggested-word comparison in equals. The parsed flag makes
 * decoding happen once per item that has a non-empty payload.
 */
package com.tencent.mtt.search.suggest;

import android.text.TextUtils;

import com.taf.JceInputStream;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.search.network.MTT.SmartBox_AssociateData;
import com.tencent.mtt.search.network.MTT.SmartBox_DataCollection;
import com.tencent.mtt.search.network.MTT.SmartBox_DataCommon;
import com.tencent.mtt.search.network.MTT.SmartBox_DataMoreInfo;
import com.tencent.mtt.search.network.MTT.SmartBox_DataSuggestWord;

public class SuggestItem {
	public int type = 0;

	public String keyword;

	/**
	 * @see SmartBox_AssociateData#type
	 */
	public int kind = 2;

	/**
	 * Raw encoded bytes from the server; only the associate-data constructor fills them.
	 */
	public byte[] payload;

	public boolean parsed = false;

	public Object data;

	public SuggestItem(int type, int kind) {
		this.kind = kind;
		this.type = type;
	}

	/**
	 * kind -100 marks a history entry, which equals relies on to pair it with a suggested word.
	 */
	public SuggestItem(HistoryItem item) {
		type = 1;
		kind = -100;
		data = item;
	}

	public SuggestItem(SmartBox_AssociateData data, String keyword) {
		kind = data.type;
		this.keyword = keyword;
		payload = data.payload;
		type = 0;
	}

	public void parsePayload() {
		if (!parsed) {
			try {
				// Returning here skips setting parsed, so an item with a null or empty payload is
				// re-checked on every call but never decoded.
				if (payload == null || payload.length <= 0)
					return;

				// Kinds 3 to 8 share one decoder and 9 and 10 another; kind 0 clears data, and
				// unlisted kinds leave data as it was.
				switch (kind) {
				case 0:
					data = null;
					break;
				case 1:
					SmartBox_DataMoreInfo dataMoreInfo = new SmartBox_DataMoreInfo();
					JceInputStream input = new JceInputStream(payload);
					input.setServerEncoding("UTF-8");
					dataMoreInfo.readFrom(input);
					data = dataMoreInfo;
					break;
				case 2:
					SmartBox_DataSuggestWord suggestWord = new SmartBox_DataSuggestWord();
					JceInputStream input2 = new JceInputStream(payload);
					input2.setServerEncoding("UTF-8");
					suggestWord.readFrom(input2);
					data = suggestWord;
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					SmartBox_DataCommon dataCommon = new SmartBox_DataCommon();
					JceInputStream input3 = new JceInputStream(payload);
					input3.setServerEncoding("UTF-8");
					dataCommon.readFrom(input3);
					data = dataCommon;
					break;
				case 9:
				case 10:
					SmartBox_DataCollection dataCollection = new SmartBox_DataCollection();
					JceInputStream input4 = new JceInputStream(payload);
					input4.setServerEncoding("UTF-8");
					dataCollection.readFrom(input4);
					data = dataCollection;
					break;
				default:
					break;
				}
			} catch (Throwable t) {
			}
			// Set even when decoding threw, so a malformed payload is not decoded again and data
			// keeps its previous value.
			parsed = true;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof SuggestItem)) {
			return super.equals(obj);
		}

		SuggestItem item = (SuggestItem) obj;

		HistoryItem historyItem = null;
		SmartBox_DataSuggestWord suggestWord = null;
		// a history entry equals a suggested word with the same text
		if (item.kind == -100 && kind == 2) {
			// The word side is decoded on demand here, so calling equals can parse another item's
			// payload as a side effect.
			historyItem = (HistoryItem) item.data;
			parsePayload();
			suggestWord = (SmartBox_DataSuggestWord) data;
		} else if (item.kind == 2 && kind == -100) {
			historyItem = (HistoryItem) data;
			item.parsePayload();
			suggestWord = (SmartBox_DataSuggestWord) item.data;
		}
		// Matches when the history display name equals the word text; every other pairing,
		// including two items of the same kind, falls back to Object identity.
		if ((historyItem != null && suggestWord != null && TextUtils.equals(historyItem.getDisplayName(), suggestWord.word))) {
			return true;
		} else {
			return super.equals(obj);
		}
	}

}
