package com.tencent.mtt.external.read;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.db.pub.ChannelBean;
import com.tencent.mttkankan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feeds channels of each business (bizId): the added ones in the user's order and the others.
 * Each business is kept in the "read_channels" preferences as one JSON array, added channels first;
 * a business that was never saved starts from the read_default_channels array ("id|title|added").
 * The lists handed out are the ones saveChannels later gets back, edited in place.
 */
public class ChannelManager {
    static final String PREFS = "read_channels";

    private static ChannelManager instance;

    private final HashMap<Integer, ArrayList<ChannelBean>> added = new HashMap<Integer, ArrayList<ChannelBean>>();
    private final HashMap<Integer, ArrayList<ChannelBean>> unadded = new HashMap<Integer, ArrayList<ChannelBean>>();
    private final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public synchronized ArrayList<ChannelBean> getAddedChannels(int bizId) {
        load(bizId);
        return added.get(bizId);
    }

    public synchronized ArrayList<ChannelBean> getUnaddedChannels(int bizId) {
        load(bizId);
        return unadded.get(bizId);
    }

    /** Where a channel the user adds goes in the added list: at its end. */
    public synchronized int getPosition(int bizId) {
        return getAddedChannels(bizId).size();
    }

    /** Saves the business that the list (one of those handed out, or holding its channels) belongs to. */
    public synchronized void saveChannels(ArrayList<ChannelBean> channels) {
        for (Integer bizId : added.keySet()) {
            if (belongsTo(channels, bizId)) {
                save(bizId);
                return;
            }
        }
    }

    public void addListener(Runnable listener) {
        listeners.addIfAbsent(listener);
    }

    /** Tells the listeners that channels were added, removed or moved. */
    public void notifyChanged() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    private boolean belongsTo(ArrayList<ChannelBean> channels, int bizId) {
        if (channels == added.get(bizId) || channels == unadded.get(bizId)) {
            return true;
        }
        for (ChannelBean bean : channels) {
            if (added.get(bizId).contains(bean) || unadded.get(bizId).contains(bean)) {
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load(int bizId) {
        if (added.containsKey(bizId)) {
            return;
        }
        ArrayList<ChannelBean> in = new ArrayList<ChannelBean>();
        ArrayList<ChannelBean> out = new ArrayList<ChannelBean>();
        String saved = prefs().getString("biz_" + bizId, null);
        try {
            if (saved != null) {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    ChannelBean bean = new ChannelBean();
                    bean.id = o.getString("id");
                    bean.title = o.getString("title");
                    bean.isAdded = o.getBoolean("added");
                    bean.isNew = o.optBoolean("new");
                    (bean.isAdded ? in : out).add(bean);
                }
            }
        } catch (JSONException e) {
            in.clear();
            out.clear();
            saved = null;
        }
        if (saved == null) {
            for (String item : ResourceUtils.getStringArray(R.array.read_default_channels)) {
                String[] parts = item.split("\\|");
                ChannelBean bean = new ChannelBean();
                bean.id = parts[0];
                bean.title = parts[1];
                bean.isAdded = "1".equals(parts[2]);
                (bean.isAdded ? in : out).add(bean);
            }
        }
        added.put(bizId, in);
        unadded.put(bizId, out);
    }

    private void save(int bizId) {
        JSONArray array = new JSONArray();
        try {
            for (ChannelBean bean : added.get(bizId)) {
                array.put(toJson(bean, true));
            }
            for (ChannelBean bean : unadded.get(bizId)) {
                array.put(toJson(bean, false));
            }
        } catch (JSONException e) {
            return;
        }
        prefs().edit().putString("biz_" + bizId, array.toString()).commit();
    }

    private static JSONObject toJson(ChannelBean bean, boolean isAdded) throws JSONException {
        return new JSONObject().put("id", bean.id).put("title", bean.title).put("added", isAdded)
                .put("new", bean.isNew);
    }
}
