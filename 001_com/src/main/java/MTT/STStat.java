/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Gathers one stat report on tags 0 to 17: a header, an STTime, lists of codes, totals, click
 * events, page views, performance entries and common-app info, plus slot and client strings.
 * writeTo always writes the three numeric fields (averageCode, slot, slotOffset) and skips every
 * null string, struct or list. readFrom reads all eighteen tags as optional. For each struct or
 * list it hands the codec a sample object, so the codec knows what type to build.
 */
public final class STStat extends JceStruct implements Cloneable {
	public String header = "";
	public STTime time = null;
	public ArrayList<Integer> codes = null;
	public int averageCode = 0;
	public ArrayList<STTotal> totals = null;
	public ArrayList<ClickEvent> events = null;
	public ArrayList<STPV> pvs = null;
	public ArrayList<ETPV> etPvs = null;
	public String behaviors = "";
	public ArrayList<String> extraInfos = null;
	public ArrayList<PerformanceInfo> performanceInfos = null;
	public ArrayList<PerformanceStat> perfStats = null;
	public int slot = 0;
	public String ruleId = "";
	public String deviceInfo = "";
	public String clientInfo = "";
	public byte slotOffset = (byte) 0;
	public ArrayList<STCommonAppInfo> commonAppInfos = null;

	/**
	 * These caches are static, so every STStat instance shares them, and each is built once, on
	 * the first readFrom that reaches it. Each list holds one sample element because generic types
	 * are erased at runtime, and the codec takes the element type from that sample instead.
	 */
	static STTime cache_time;
	static ArrayList<Integer> cache_codes;
	static ArrayList<STTotal> cache_totals;
	static ArrayList<ClickEvent> cache_events;
	static ArrayList<STPV> cache_pvs;
	static ArrayList<ETPV> cache_etPvs;
	static ArrayList<String> cache_extraInfos;
	static ArrayList<PerformanceInfo> cache_performanceInfos;
	static ArrayList<PerformanceStat> cache_perfStats;
	static ArrayList<STCommonAppInfo> cache_commonAppInfos;

	public void writeTo(JceOutputStream os) {
		if (header != null) {
			os.write(header, 0);
		}
		if (time != null) {
			os.write(time, 1);
		}
		if (codes != null) {
			os.write(codes, 2);
		}
		os.write(averageCode, 3);
		if (totals != null) {
			os.write(totals, 4);
		}
		if (events != null) {
			os.write(events, 5);
		}
		if (pvs != null) {
			os.write(pvs, 6);
		}
		if (etPvs != null) {
			os.write(etPvs, 7);
		}
		if (behaviors != null) {
			os.write(behaviors, 8);
		}
		if (extraInfos != null) {
			os.write(extraInfos, 9);
		}
		if (performanceInfos != null) {
			os.write(performanceInfos, 10);
		}
		if (perfStats != null) {
			os.write(perfStats, 11);
		}
		os.write(slot, 12);
		if (ruleId != null) {
			os.write(ruleId, 13);
		}
		if (deviceInfo != null) {
			os.write(deviceInfo, 14);
		}
		if (clientInfo != null) {
			os.write(clientInfo, 15);
		}
		// slotOffset is a byte, so this call selects the byte overload. Changing the field's type
		// would change which overload writes and reads tag 16.
		os.write(slotOffset, 16);
		if (commonAppInfos != null) {
			os.write(commonAppInfos, 17);
		}
	}

	public void readFrom(JceInputStream is) {
		header = is.read(header, 0, false);
		if (cache_time == null) {
			cache_time = new STTime();
		}
		// The struct overload of read returns the base JceStruct type, so the result has to be
		// cast back to STTime.
		time = (STTime) is.read(cache_time, 1, false);
		if (cache_codes == null) {
			// Any single Integer works as the sample here, because the codec uses its type and not
			// the value 0.
			cache_codes = new ArrayList<Integer>();
			cache_codes.add(0);
		}
		codes = is.read(cache_codes, 2, false);
		averageCode = is.read(averageCode, 3, false);
		if (cache_totals == null) {
			cache_totals = new ArrayList<STTotal>();
			cache_totals.add(new STTotal());
		}
		totals = is.read(cache_totals, 4, false);
		if (cache_events == null) {
			cache_events = new ArrayList<ClickEvent>();
			cache_events.add(new ClickEvent());
		}
		events = is.read(cache_events, 5, false);
		if (cache_pvs == null) {
			cache_pvs = new ArrayList<STPV>();
			cache_pvs.add(new STPV());
		}
		pvs = is.read(cache_pvs, 6, false);
		if (cache_etPvs == null) {
			cache_etPvs = new ArrayList<ETPV>();
			cache_etPvs.add(new ETPV());
		}
		etPvs = is.read(cache_etPvs, 7, false);
		behaviors = is.read(behaviors, 8, false);
		if (cache_extraInfos == null) {
			cache_extraInfos = new ArrayList<String>();
			cache_extraInfos.add("");
		}
		extraInfos = is.read(cache_extraInfos, 9, false);
		if (cache_performanceInfos == null) {
			cache_performanceInfos = new ArrayList<PerformanceInfo>();
			cache_performanceInfos.add(new PerformanceInfo());
		}
		performanceInfos = is.read(cache_performanceInfos, 10, false);
		if (cache_perfStats == null) {
			cache_perfStats = new ArrayList<PerformanceStat>();
			cache_perfStats.add(new PerformanceStat());
		}
		perfStats = is.read(cache_perfStats, 11, false);
		slot = is.read(slot, 12, false);
		ruleId = is.read(ruleId, 13, false);
		deviceInfo = is.read(deviceInfo, 14, false);
		clientInfo = is.read(clientInfo, 15, false);
		// The byte passed in selects the byte read, and it is also the value kept when tag 16 is
		// absent.
		slotOffset = is.read(slotOffset, 16, false);
		if (cache_commonAppInfos == null) {
			cache_commonAppInfos = new ArrayList<STCommonAppInfo>();
			cache_commonAppInfos.add(new STCommonAppInfo());
		}
		commonAppInfos = is.read(cache_commonAppInfos, 17, false);
	}
}
