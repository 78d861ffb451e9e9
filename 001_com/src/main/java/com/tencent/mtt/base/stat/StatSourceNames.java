package com.tencent.mtt.base.stat;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.mtt.base.utils.UrlUtils2;

public class StatSourceNames {

    /**
     * Concatenating with "" turns a null from normalizeSource into the four-character string
     * "null" instead of returning null.
     */
    public static String typeToName(byte type) {
        String rawStat = StatManager.getInstance().getRawStat(type);
        return normalizeSource(rawStat) + "";
    }

    private static final SparseArray<String> sourceNames = new SparseArray<String>();

    /**
     * Filled lazily on first lookup. The size check happens inside the lock.
     */
    private static void initSourceNames() {
        synchronized (sourceNames) {
            // The size check runs inside the lock, so concurrent first calls fill the table only
            // once.
            if (sourceNames.size() <= 0) {
                sourceNames.put(101, "bookmark");
                sourceNames.put(110, "file_reader");
                sourceNames.put(105, "file");

                sourceNames.put(111, "file_music");
                sourceNames.put(115, "file_image");

                sourceNames.put(104, "settings");
                sourceNames.put(138, "appstore");
            }
        }
    }

    /*
     * group file_image, file_music,and others to file
     */
    public static String normalizeSource(String source) {
        return (!TextUtils.isEmpty(source) && source.startsWith("file_")) ? "file" : source;
    }

    public static String getSourceName(int nType) {
        initSourceNames();

        synchronized (sourceNames) {
            // Reads under the same lock that guards the filling; any type not in the table gives
            // "others".
            return sourceNames.get(nType, "others");
        }
    }

    /**
     * Returns null for null or empty input, "browser" for every non-qb URL, and an empty string
     * for a qb URL whose normalized form matches none of the listed prefixes.
     */
    public static String getSourceFromUrl(String strUrl) {
        if (TextUtils.isEmpty(strUrl))
            return null;

        String source = "";
        if (UrlUtils2.isQbUrl(strUrl)) {
            String mttUrl = UrlUtils2.normalizeQbUrl(strUrl);
            if (mttUrl.startsWith("qb://home")) {
                source = "home";
            } else if (mttUrl.startsWith("qb://ext/read")) {
                source = "news";
            } else if (mttUrl.startsWith("qb://ext/novel")) {
                source = "novel";
            } else if (mttUrl.startsWith("qb://market")) {
                source = "appstore";
            } else if (mttUrl.startsWith("qb://ext/voice")) {
                source = "voice";
            }
        } else {
            source = "browser";
        }

        return source;
    }
}
