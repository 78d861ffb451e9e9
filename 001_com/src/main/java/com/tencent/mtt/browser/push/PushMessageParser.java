/*
 * Each typed parse method passes its struct class to the generic parse, which creates the struct
 * by reflection, reads it from a JCE stream with UTF-8 strings, and turns any failure into null;
 * toBytes is the reverse, with the same null on failure.
 */
package com.tencent.mtt.browser.push;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;
import MTT.StatMetrics;
import MTT.VideoStatPlayInfo;

import com.taf.JceInputStream;
import com.taf.JceStruct;
import com.tencent.mtt.base.stat.CommStatData;

/**
 * Decodes the JCE bytes of push messages and of stats handed between processes into their
 * structs, and encodes structs back. A null or undecodable buffer gives null.
 */
public class PushMessageParser {

	public static <T extends JceStruct> T parse(Class<T> type, byte[] data) {
		if (type == null || data == null || data.length == 0) {
			return null;
		}
		try {
			// newInstance needs a public no-argument constructor; a struct class without one
			// throws here and the caller gets null.
			T struct = type.newInstance();
			JceInputStream in = new JceInputStream(data);
			in.setServerEncoding("UTF-8");
			struct.readFrom(in);
			return struct;
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static byte[] toBytes(JceStruct struct) {
		if (struct == null) {
			return null;
		}
		try {
			return struct.toByteArray("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static VideoStatPlayInfo parseVideoStatPlayInfo(byte[] data) {
		return parse(VideoStatPlayInfo.class, data);
	}

	public static CommStatData parseCommStatData(byte[] data) {
		return parse(CommStatData.class, data);
	}

	public static ETPV parseEtpv(byte[] data) {
		return parse(ETPV.class, data);
	}

	public static CommContentPV parseCommContentPv(byte[] data) {
		return parse(CommContentPV.class, data);
	}

	public static StatMetrics parseStatMetrics(byte[] data) {
		return parse(StatMetrics.class, data);
	}

	public static STCommonAppInfo parseCommonAppInfo(byte[] data) {
		return parse(STCommonAppInfo.class, data);
	}
}
