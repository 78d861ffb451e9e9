/*
 * Saves one StatPayload into one of five data files, picked by the payload's slot. run writes a
 * fixed header of name, slot and time, then writes each collection of the payload as a section in
 * a fixed order. Each section starts with a 16-bit count. Every record is a 16-bit byte length
 * followed by the record's serialized bytes, except in the codes section, which holds plain ints.
 * The order of the header fields and sections is the file layout, so moving, adding or removing a
 * section changes what a reader of the file has to expect.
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

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.wup.WupFileNames;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.push.PushMessageParser;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * A Runnable so the write can be handed to another thread; the payload is fixed at construction
 * and only read inside run.
 */
public class StatCacheWriter implements Runnable {

    StatPayload data = null;
    public StatCacheWriter(StatPayload data) {
        this.data = data;
    }

    public void run() {
        // The slot is folded into five files, so slot 12 and slot 7 both map to file 2; a null
        // file ends the task with nothing written.
        File dataFile = WupFileNames.getDataFile(data.slot % 5);
        if (dataFile == null) return;

        DataOutputStream output = null;
        try {
            if (!dataFile.exists()) {
                dataFile.createNewFile();
            }
            output = new DataOutputStream(FileUtils.openOutputStream(dataFile));
            // Header layout: the name as modified UTF-8 behind its own 2-byte length, then the
            // 4-byte slot and the 8-byte time.
            output.writeUTF(data.name);
            output.writeInt(data.slot);
            output.writeLong(data.time);

            // totals
            output.writeShort(data.totals.size());
            Iterator<STTotal> iterator = data.totals.values().iterator();
            byte[] byteArray = null;
            while (iterator.hasNext()) {
                STTotal total = iterator.next();
                // Each record is turned into bytes by PushMessageParser.toBytes; the length prefix
                // lets a reader slice or skip records without decoding them.
                byteArray = PushMessageParser.toBytes(total);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // pvs
            output.writeShort(data.pvs.size());
            for (final STPV pv : data.pvs.values()) {
                byteArray = PushMessageParser.toBytes(pv);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // etpvs
            output.writeShort(data.etPvs.size());
            for (final ETPV etPv : data.etPvs.values()) {
                byteArray = PushMessageParser.toBytes(etPv);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // userbehaviors
            output.writeShort(data.behaviorPvs.size());
            for (final UserBehaviorPV behavior : data.behaviorPvs.values()) {
                byteArray = PushMessageParser.toBytes(behavior);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // Codes are raw 4-byte ints after their count, with no per-item length, unlike the
            // record sections around them.
            int index = 0;
            int size = data.codes.size();
            output.writeShort(size);
            for (index = 0; index < size; index++) {
                output.writeInt(data.codes.get(index));
            }

            // PerformanceStats
            output.writeShort(data.perfStats.size());
            for (PerformanceStat pv : data.perfStats.values()) {
                // PerformanceStat serializes itself through its own toBytes rather than through
                // PushMessageParser.
                byteArray = pv.toBytes();
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // read pvs
            output.writeShort(data.readPvs.size());
            for (final ReadPvInfo pv : data.readPvs.values()) {
                byteArray = PushMessageParser.toBytes(pv);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }
            // read ops
            output.writeShort(data.readOps.size());
            for (final ReadOpInfo op : data.readOps.values()) {
                byteArray = PushMessageParser.toBytes(op);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // article pv
            output.writeShort(data.articlePvs.size());
            for (final ArticlePvInfo pv : data.articlePvs.values()) {
                byteArray = PushMessageParser.toBytes(pv);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // offline info
            output.writeShort(data.offlineInfos.size());
            for (final OfflineInfo offIn : data.offlineInfos.values()) {
                byteArray = PushMessageParser.toBytes(offIn);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // pkg info
            output.writeShort(data.pkgOps.size());
            for (final TPkgStatPkgOp pkgOp : data.pkgOps.values()) {
                byteArray = PushMessageParser.toBytes(pkgOp);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // column ops
            output.writeShort(data.columnOps.size());
            for (final TPkgStatColumnOp columnOp : data.columnOps.values()) {
                byteArray = PushMessageParser.toBytes(columnOp);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // adv info
            output.writeShort(data.advOps.size());
            for (final TPkgStatAdvOp advOp : data.advOps.values()) {
                byteArray = PushMessageParser.toBytes(advOp);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // video info
            output.writeShort(data.videoPlays.size());
            // videoPlays, like commonAppInfos further down, is iterated as a collection rather
            // than through values() as the map-backed sections are.
            for (final VideoStatPlayInfo op : data.videoPlays) {
                byteArray = PushMessageParser.toBytes(op);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // The stat info section sits between the video section and the light-app action
            // section, and its position is part of the layout.
            output.writeShort(data.statInfos.size());
            for (final StatInfo pv : data.statInfos.values()) {
                byteArray = PushMessageParser.toBytes(pv);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // action info
            output.writeShort(data.appActions.size());
            for (final LightAppAction action : data.appActions.values()) {
                byteArray = PushMessageParser.toBytes(action);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // common app info
            output.writeShort(data.commonAppInfos.size());
            for (final STCommonAppInfo sp : data.commonAppInfos) {
                if (sp == null) continue;
                byteArray = PushMessageParser.toBytes(sp);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }
            // yyb report
            output.writeShort(data.yybReports.size());
            for (final TPkgYybReport sp : data.yybReports.values()) {
                byteArray = PushMessageParser.toBytes(sp);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // content pvs
            output.writeShort(data.contentPvs.size());
            for (final CommContentPV pv : data.contentPvs.values()) {
                byteArray = PushMessageParser.toBytes(pv);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // commStats is the last section, so anything written after it extends the layout at
            // the end of the file.
            output.writeShort(data.commStats.size());
            for (final CommStatData csd : data.commStats.values()) {
                byteArray = PushMessageParser.toBytes(csd);
                output.writeShort(byteArray.length);
                output.write(byteArray, 0, byteArray.length);
            }

            // Pushes any buffered bytes out before the finally block closes the stream.
            output.flush();
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while serializing is passed to CrashReporter; any other
            // Exception ends the write with no report and leaves whatever bytes were already
            // written.
            CrashReporter.getInstance().reportError(e);
        } finally {
            // The stream is closed on every path, and a failure to close it is ignored.
            if (output != null) {
                try { output.close(); } catch(IOException e) {}
            }
        }
    }
}
