/*
 * Holds one analytics event whose fields can be written to and read back from a binary stream;
 * running it hands the event to a BeaconReporter. writeTo and readFrom use the same order: a UTF
 * name, an int flag, two longs, an int count with key/value UTF pairs, then two int flags. A
 * stream written by one can therefore be read by the other. run either reports the event at once
 * or queues it as pending while the reporter is not ready.
 */
package com.tencent.mtt.external.beacon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BeaconEvent implements Runnable {
    
    public String eventName;                    //事件名称
    public boolean succeeded;                    //是否成功发送
    public long elapsed;                //耗时
    public long size;                    //网络数据包大小
    public Map<String,String> extras = new HashMap<String,String>();
    public boolean realTime;            //false表示批处理，true表示直接处理
    public boolean sampled;
    
    /**
     * Must be set before run; with no uploader, run does nothing.
     */
    private BeaconReporter uploader;
    public void setUploader(BeaconReporter uploader) {
        this.uploader = uploader;
    }
    
    public BeaconEvent() {}
    
    public BeaconEvent(String eventName, boolean succeeded, long elapsed, long size, Map<String, String> extras, boolean realTime, boolean getSampled) {
        this.eventName = eventName;
        this.succeeded = succeeded;
        this.elapsed = elapsed;
        this.size = size;
        this.extras = extras;
        this.realTime = realTime;
        this.sampled = getSampled;
    }
    
    /**
     * Returns false on any read failure or out-of-memory, leaving the fields read so far set.
     * Extras are added to the current map rather than replacing it.
     */
    public boolean readFrom(DataInputStream dis) {
        try {
            
            eventName = dis.readUTF();
            
            // Booleans are stored as ints; only 1 reads back as true.
            succeeded = dis.readInt() == 1;
            elapsed = dis.readLong();
            size = dis.readLong();
            int extrasCount = dis.readInt();
            
            for (int i = 0; i < extrasCount; i++) {
                String key = dis.readUTF();
                String value = dis.readUTF();
                extras.put(key, value);
            }
            
            realTime = dis.readInt() == 1;
            sampled = dis.readInt() == 1;
            
            return true;
            
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError oom) {
            return false;
        }
    }

    /**
     * Returns false if any write fails; a null name, extras map, key or value throws inside the
     * try and also gives false.
     */
    public boolean writeTo(DataOutputStream dos) {
        try {
            dos.writeUTF(eventName);
            
            dos.writeInt(succeeded ? 1 : 0);
            dos.writeLong(elapsed);
            dos.writeLong(size);
            dos.writeInt(extras.size());
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                dos.writeUTF(key);
                dos.writeUTF(value);
            }
            
            dos.writeInt(realTime ? 1 : 0);
            dos.writeInt(sampled ? 1 : 0);
            return true;
        } catch (Exception e) {
           return false;
        } catch (OutOfMemoryError oom) {
            return false;
        }
    }

    @Override
    public void run() {
        if (uploader != null) {
            if (uploader.isReady()) {
                boolean delivered = uploader.reportEvent(this.eventName, this.succeeded, this.elapsed, this.size, this.extras, this.realTime, this.sampled);
                // A delivered event triggers an immediate upload only when the reporter is in
                // real-time upload mode.
                if (uploader.isRealTimeUpload() && delivered) {
                    uploader.upload(true);
                }
            } else {
                uploader.addPendingEvent(this);
            }
        }
    }

    /**
     * Leaves out extras and sampled.
     */
    @Override
    public String toString() {
        return "eventName=" + eventName+ ", isSuceed=" + succeeded
                + ", eplapse=" + elapsed + ", size=" + size+ ", isRealTime="
                + realTime;
    }

}
