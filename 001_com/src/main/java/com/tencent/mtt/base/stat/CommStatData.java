package com.tencent.mtt.base.stat;

import MTT.STCommonAppInfo;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

/** A named stat event with its string parameters (tag 0 name, tag 1 parameters). */
public class CommStatData extends JceStruct {
	public String name = "";
	public String eventName = "";
	public HashMap<String, String> params = new HashMap<String, String>();

	public CommStatData() {
	}

	public CommStatData(String name, Map<String, String> params) {
		this.name = name;
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				put(e.getKey(), e.getValue());
			}
		}
	}

	/** A null value (callers pass unset ids and urls) is kept as "": it would fail the whole slot's encoding. */
	public void put(String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	public void addParam(String key, String value) {
		put(key, value);
	}

	/** The event's name: name, or eventName where callers set that one. */
	public String getName() {
		return name != null && name.length() > 0 ? name : eventName;
	}

	/** The event as the report's common app info: its name as the business, its parameters as values. */
	public STCommonAppInfo toAppInfo() {
		STCommonAppInfo info = new STCommonAppInfo();
		info.business = getName();
		info.values = new HashMap<String, String>(params);
		return info;
	}

	@Override
	public void writeTo(JceOutputStream os) {
		os.write(getName(), 0);
		os.write(params, 1);
	}

	@Override
	public void readFrom(JceInputStream is) {
		name = is.readString(0, false);
		HashMap<String, String> proto = new HashMap<String, String>();
		proto.put("", "");
		HashMap<String, String> read = is.readMap(proto, 1, false);
		params = read != null ? read : new HashMap<String, String>();
	}
}
