/*
 * Persists flow-control tasks as one JSON array on the first line of a file under the app data
 * directory. Every operation reads the whole file through loadTasks and changes the list in
 * memory; saveTask and removeTasksByType then write the whole array back. The file is therefore
 * the only shared state, and saveTask keeps one entry per type. parseTask and toJson map between
 * FlowCtrlTask fields and the JSON keys, and getStoreFile and getStoreDir create the directory and
 * file on first use.
 */
package com.tencent.mtt.browser.flowctrl;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.crash.CrashReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 延迟下载任务储存
 */
public class FlowCtrlTaskStore {

    public static FlowCtrlTask parseTask(JSONObject json) {
        FlowCtrlTask task = new FlowCtrlTask();
        // toJson writes the type as a number, which optString returns as decimal text for
        // Byte.decode. A TYPE that does not decode throws NumberFormatException, which loadTasks
        // catches.
        task.type = Byte.decode(json.optString("TYPE"));
        task.flowCtrlNum = json.optInt("FLOW_CTRL_NUM");
        // Missing keys fall back to 0 or false, so a task without TIME_TO_EXCUTE already counts as
        // past its time.
        task.timeToExecute = json.optLong("TIME_TO_EXCUTE");
        task.executed = json.optBoolean("HAS_BEEN_EXCUTED");
        return task;
    }


    public static ArrayList<FlowCtrlTask> loadTasks() {
        BufferedReader reader = null;
        FileInputStream inputStream = null;
        String jsonString;

        ArrayList<FlowCtrlTask> tasks = new ArrayList<FlowCtrlTask>();

        File storeFile = getStoreFile();

        // Every listed failure is swallowed. A missing or unreadable file yields an empty list,
        // and a parse error partway through returns only the tasks parsed before it.
        try {
            inputStream = new FileInputStream(storeFile);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line is read, which matches the single-line array that
            // JSONArray.toString produces for writeFile.
            if ((jsonString = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONArray jsonArray = new JSONArray(jsonString);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        tasks.add(parseTask(jsonArray.getJSONObject(i)));
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (NumberFormatException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) { }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }

        }

        return tasks;
    }

    public static void removeTasksByType(byte type){

        ArrayList<FlowCtrlTask> tasks = loadTasks();

        for (Iterator iter = tasks.iterator(); iter.hasNext(); ) {
            FlowCtrlTask task = (FlowCtrlTask) iter.next();
            // Matching is by bit, so removing type 3 clears tasks of type 1 and type 2, while
            // removing type 1 leaves type 2.
            if ((task.type & type) != 0) {
                iter.remove();
            }
        }

        JSONArray array = new JSONArray();

        for (FlowCtrlTask task : tasks) {
            array.put(FlowCtrlTaskStore.toJson(task));
        }

        String jsonString = array.toString();
        File storeFile = FlowCtrlTaskStore.getStoreFile();
        writeFile(storeFile, jsonString);
    }

    public static void saveTask(FlowCtrlTask task) {

        ArrayList<FlowCtrlTask> tasks = loadTasks();

        boolean hasUpdatedFlag = false;
        for (Iterator iter = tasks.iterator(); iter.hasNext(); ) {
            FlowCtrlTask storedTask = (FlowCtrlTask) iter.next();
            // The first stored entry with the same type is updated in place; the passed task is
            // appended only when no such entry exists.
            if (storedTask.type != task.type) {
                continue;
            }
            storedTask.flowCtrlNum = task.flowCtrlNum;
            storedTask.timeToExecute = task.timeToExecute;
            storedTask.executed = task.executed;
            hasUpdatedFlag = true;
            break;
         }

        if (!hasUpdatedFlag) {
            tasks.add(task);
        }

        JSONArray array = new JSONArray();

        for (FlowCtrlTask iterTask : tasks) {
            array.put(FlowCtrlTaskStore.toJson(iterTask));
        }

        String jsonString = array.toString();
        File storeFile = FlowCtrlTaskStore.getStoreFile();
        writeFile(storeFile, jsonString);

    }

    public static boolean writeFile(File file, String msg) {

        // Returns false when file is null or saving throws; an OutOfMemoryError is passed to
        // CrashReporter instead of propagating.
        boolean success = false;
        if (null != file) {
            try {
                FileUtils.save(file, msg.getBytes("UTF-8"));
                success = true;
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                CrashReporter.getInstance().handleOutOfMemory(e);
            }
        }

        return success;
    }

    public static FlowCtrlTask findTask(byte type)
    {
        FlowCtrlTask result = null;
        ArrayList<FlowCtrlTask> tasks = loadTasks();

        // Returns the first task whose type equals type exactly, unlike removeTasksByType, which
        // matches bits; returns null when there is none.
        for (Iterator iter = tasks.iterator(); iter.hasNext(); ) {
            FlowCtrlTask task = (FlowCtrlTask) iter.next();
            if (task.type == type) {
                result = task;
                break;
            }
        }
        return result;
    }

    //-------------------------------------------------------------------------

    /**
     * 获取存储文件
     */
    public static File getStoreFile() {

        File file = new File(getStoreDir(), "flowctrlTasks.json");
        // Creating the empty file keeps loadTasks from hitting FileNotFoundException on first use;
        // a failed create is ignored.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {

            }
        }

        return new File(getStoreDir(), "flowctrlTasks.json");
    }

    /**
     * 将条目转换成JSONObject
     *
     * @param entry FlowCtrlTask
     * @return JSONObject
     */
    public static JSONObject toJson(FlowCtrlTask entry) {


        // Returns null if any put throws JSONException.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("TIME_TO_EXCUTE", entry.timeToExecute);
            json.put("FLOW_CTRL_NUM", entry.flowCtrlNum);
            json.put("TYPE", entry.type);
            json.put("HAS_BEEN_EXCUTED", entry.executed);
        } catch (JSONException e) {
            json = null;
        }

        return json;
    }

    private static File getStoreDir() {
        // The directory is created on demand under ConfigUtils2.getDataDir(); a failed mkdirs is
        // not reported.
        File file = new File(ConfigUtils2
                .getDataDir(), "flowctrlTasks");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
