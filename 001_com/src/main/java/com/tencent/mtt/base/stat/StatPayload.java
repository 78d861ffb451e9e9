/*
 * Holds one slot's stat records in twenty containers: seventeen insertion-ordered string-keyed
 * maps and three lists. The constructor sets the slot, the time and a derived name. isEmpty() is
 * true only when every container is empty. copy() gives a payload whose containers can change
 * apart from this one's.
 */
package com.tencent.mtt.base.stat;

import MTT.ArticlePvInfo;
import MTT.CommContentPV;
import MTT.ETPV;
import MTT.LightAppAction;
import MTT.OfflineInfo;
import MTT.PerformanceStat;
import MTT.ReadOpInfo;
import MTT.ReadPvInfo;
import MTT.STCommonAppInfo;
import MTT.STPV;
import MTT.STTotal;
import MTT.StatInfo;
import MTT.TPkgStatAdvOp;
import MTT.TPkgStatColumnOp;
import MTT.TPkgStatPkgOp;
import MTT.TPkgYybReport;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The stat data of one time slot: what StatDataStore collects, StatCacheWriter saves to the slot's
 * file and StatReporter sends.
 */
public class StatPayload {
	/**
	 * The constructor always replaces this default with "slot_<slot>" (slot 3 gives "slot_3"). A
	 * name set later stays on the object, and copy() carries it over.
	 */
	public String name = "";
	public int slot;
	public long time;

	/**
	 * Each map is a LinkedHashMap, so walking it gives entries in the order they were first put.
	 * The adder chooses the key, and putting an existing key replaces the value in place.
	 */
	public LinkedHashMap<String, STTotal> totals = new LinkedHashMap<String, STTotal>();
	public LinkedHashMap<String, STPV> pvs = new LinkedHashMap<String, STPV>();
	public LinkedHashMap<String, ETPV> etPvs = new LinkedHashMap<String, ETPV>();
	public LinkedHashMap<String, UserBehaviorPV> behaviorPvs = new LinkedHashMap<String, UserBehaviorPV>();
	/**
	 * The three lists (codes, videoPlays, commonAppInfos) keep duplicates and arrival order.
	 */
	public ArrayList<Integer> codes = new ArrayList<Integer>();
	public LinkedHashMap<String, PerformanceStat> perfStats = new LinkedHashMap<String, PerformanceStat>();
	public LinkedHashMap<String, ReadPvInfo> readPvs = new LinkedHashMap<String, ReadPvInfo>();
	public LinkedHashMap<String, ReadOpInfo> readOps = new LinkedHashMap<String, ReadOpInfo>();
	public LinkedHashMap<String, ArticlePvInfo> articlePvs = new LinkedHashMap<String, ArticlePvInfo>();
	public LinkedHashMap<String, OfflineInfo> offlineInfos = new LinkedHashMap<String, OfflineInfo>();
	public LinkedHashMap<String, TPkgStatPkgOp> pkgOps = new LinkedHashMap<String, TPkgStatPkgOp>();
	public LinkedHashMap<String, TPkgStatColumnOp> columnOps = new LinkedHashMap<String, TPkgStatColumnOp>();
	public LinkedHashMap<String, TPkgStatAdvOp> advOps = new LinkedHashMap<String, TPkgStatAdvOp>();
	public ArrayList<VideoStatPlayInfo> videoPlays = new ArrayList<VideoStatPlayInfo>();
	public LinkedHashMap<String, StatInfo> statInfos = new LinkedHashMap<String, StatInfo>();
	public LinkedHashMap<String, LightAppAction> appActions = new LinkedHashMap<String, LightAppAction>();
	public ArrayList<STCommonAppInfo> commonAppInfos = new ArrayList<STCommonAppInfo>();
	public LinkedHashMap<String, TPkgYybReport> yybReports = new LinkedHashMap<String, TPkgYybReport>();
	public LinkedHashMap<String, CommContentPV> contentPvs = new LinkedHashMap<String, CommContentPV>();
	public LinkedHashMap<String, CommStatData> commStats = new LinkedHashMap<String, CommStatData>();

	public StatPayload(int slot, long time) {
		this.slot = slot;
		this.time = time;
		// The name comes only from the slot, so two payloads for the same slot but different times
		// share a name.
		this.name = "slot_" + slot;
	}

	/** Performance counters have nothing to refresh beyond what was added. */
	public void updatePerfStats() {
	}

	public boolean isEmpty() {
		// Only the containers count. A payload with a slot, a time and a name but no records is
		// empty.
		return totals.isEmpty() && pvs.isEmpty() && etPvs.isEmpty() && behaviorPvs.isEmpty() && codes.isEmpty()
				&& perfStats.isEmpty() && readPvs.isEmpty() && readOps.isEmpty() && articlePvs.isEmpty()
				&& offlineInfos.isEmpty() && pkgOps.isEmpty() && columnOps.isEmpty() && advOps.isEmpty()
				&& videoPlays.isEmpty() && statInfos.isEmpty() && appActions.isEmpty() && commonAppInfos.isEmpty()
				&& yybReports.isEmpty() && contentPvs.isEmpty() && commStats.isEmpty();
	}

	/** A copy with its own containers (the entries are shared). */
	public StatPayload copy() {
		// This constructor call recomputes the name, so the next line copies the current name over
		// it.
		StatPayload p = new StatPayload(slot, time);
		p.name = name;
		// Each putAll or addAll fills a fresh container. Later adds or removals on either payload
		// do not show in the other.
		p.totals.putAll(totals);
		p.pvs.putAll(pvs);
		p.etPvs.putAll(etPvs);
		p.behaviorPvs.putAll(behaviorPvs);
		p.codes.addAll(codes);
		p.perfStats.putAll(perfStats);
		p.readPvs.putAll(readPvs);
		p.readOps.putAll(readOps);
		p.articlePvs.putAll(articlePvs);
		p.offlineInfos.putAll(offlineInfos);
		p.pkgOps.putAll(pkgOps);
		p.columnOps.putAll(columnOps);
		p.advOps.putAll(advOps);
		p.videoPlays.addAll(videoPlays);
		p.statInfos.putAll(statInfos);
		p.appActions.putAll(appActions);
		p.commonAppInfos.addAll(commonAppInfos);
		p.yybReports.putAll(yybReports);
		p.contentPvs.putAll(contentPvs);
		p.commStats.putAll(commStats);
		return p;
	}
}
