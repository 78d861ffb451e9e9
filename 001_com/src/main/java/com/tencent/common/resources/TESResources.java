/*
 * Looks up resources by name instead of by generated id, reading them from another installed
 * package's context, and caches both name-to-id results and decoded drawables. init must run
 * first: it stores the application context, opens the package context named by
 * X5QQBROWSER_PKG_NAME, and fills the static resources, package name and screen density; lookups
 * call checkInit and throw NullPointerException until then. Names become ids through
 * loadIdentifierResource, keyed by "type/name", and getDrawable adds a second cache of weak
 * ConstantState references keyed by that id. All fields are static, so the singleton instance
 * serves only to run init and getResourceContext.
 */
package com.tencent.common.resources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TESResources {
    private static Context appContext;
    private static Context context;

    public static final String X5QQBROWSER_PKG_NAME = "com.tencent.mttkankan";
    /**
     * Stays -1 until init reads the display density; getBitmap and getDrawable cast it to int for
     * inScreenDensity, so a density of 2.75 becomes 2.
     */
    public static float DEVICE_DENSITY = -1.0f;

    /**
     * Keyed by resource id; weak references let unused constant states be collected, and access is
     * synchronized on the map itself.
     */
    private static final LongSparseArray<WeakReference<Drawable.ConstantState>> drawableCache = new LongSparseArray<>();

    /**
     * Maps "type/name", for example "drawable/icon", to the id found by getIdentifier; only
     * successful lookups are stored.
     */
    private static Map<String, Integer> idCache = new HashMap<String, Integer>();
    private static TESResources instance;
    private static String packageName;
    private static Resources resources;

    public static final String TYPE_ANIM  = "anim";
    public static final String TYPE_ARRAY = "array";
    public static final String TYPE_ATTR = "attr";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_DIMEN = "dimen";
    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_ID = "id";
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_PLURALS  = "plurals";
    public static final String TYPE_STRING= "string";
    public static final String TYPE_STYLE = "style";

    private TESResources() {
    }

    /**
     * Reads through appContext's window manager, so init must have set appContext first.
     */
    private static float readDensity() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.density;
    }

    private static Drawable createDrawable(Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
        // A non-null chunk selects a NinePatchDrawable with the given padding; otherwise a plain
        // BitmapDrawable is built.
        return chunk != null ? new NinePatchDrawable(resources, bitmap, chunk, padding, srcName) : new BitmapDrawable(resources, bitmap);
    }

    private static Drawable getCachedDrawable(LongSparseArray<WeakReference<Drawable.ConstantState>> drawableCache, long key) {
        synchronized (drawableCache) {
            WeakReference<Drawable.ConstantState> wr = drawableCache.get(key);
            if (wr != null) {
                Drawable.ConstantState entry = wr.get();
                if (entry != null) {
                    // Each hit yields a new Drawable sharing the cached state, so callers can set
                    // bounds independently.
                    return entry.newDrawable(resources);
                }
                // The state was collected, so the stale entry is dropped and the caller decodes
                // afresh.
                drawableCache.delete(key);
            }
            return null;
        }
    }

    public static void checkInit() {
        if (resources==null) {
            throw new NullPointerException("TesResourceIsNotInit and u need call rice");
        }
    }

    public static Bitmap decodeResource(String name, Options options) {
        checkInit();
        // loadIdentifierResource throws for an unknown name before any decoding happens.
        return BitmapFactory.decodeResource(resources, loadIdentifierResource(name, TYPE_DRAWABLE), options);
    }

    public static Animation getAnimation(String id) {
        checkInit();
        return AnimationUtils.loadAnimation(context, loadIdentifierResource(id, TYPE_ANIM));
    }

    public static Bitmap getBitmap(String name) {
        Bitmap bitmap = null;
        try {
            Options options = new Options();
            options.inScreenDensity = (int) DEVICE_DENSITY;
            bitmap = decodeResource(name, options);
            return bitmap;
        } catch (Throwable th) {
            return bitmap;
        }
    }

    public static int getColor(String id) {
        checkInit();
        return resources.getColor(loadIdentifierResource(id, TYPE_COLOR));
    }

    public static int getDimensionPixelSize(String id) {
        checkInit();
        // getDimensionPixelOffset truncates the scaled value, so 10.7px gives 10.
        return resources.getDimensionPixelOffset(loadIdentifierResource(id, TYPE_DIMEN));
    }

    public static Drawable getDrawable(String name) {
        long key = 0;
        Drawable drawable = null;
        try {
            int id = loadIdentifierResource(name, TYPE_DRAWABLE);
            key = (long) id;
            // On a cache hit the bitmap is not decoded again.
            drawable = getCachedDrawable(drawableCache, key);
            if (drawable != null) {
                return drawable;
            }
            Rect rect;
            Options options = new Options();
            options.inScreenDensity = (int) DEVICE_DENSITY;
            Bitmap bitmap = decodeResource(name, options);
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                // The chunk is kept only when it is a valid nine-patch; an empty Rect is then
                // passed to receive the padding.
                if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
                    chunk = null;
                    rect = null;
                } else {
                    rect = new Rect();
                }
                drawable = createDrawable(bitmap, chunk, rect, name);
                synchronized (drawableCache) {
                    // Only the ConstantState is stored, weakly, so the cache never keeps a
                    // drawable alive.
                    drawableCache.put(key, new WeakReference<>(drawable.getConstantState()));
                }
            }
            return drawable;
        } catch (Throwable th) {
            // Unknown names, missing init and decode errors all return null instead of throwing.
            return null;
        }
    }

    /**
     * Created on first call and reused afterwards.
     */
    public static TESResources getInstance() {
        if (instance == null) {
            instance = new TESResources();
        }
        return instance;
    }

    @Deprecated
    public static LayoutInflater getLayoutInflater() {
        checkInit();
        return LayoutInflater.from(context);
    }

    public static Context getPackageContext(Context ctx, String packaageName) {
        try {
            // Returns null when the package is not installed or the context cannot be created.
            return ctx.createPackageContext(packaageName, Context.CONTEXT_IGNORE_SECURITY | Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Exception th) {
            return null;
        }
    }

    public static String getQuantityString(String id, int quantity) {
        checkInit();
        return resources.getQuantityString(loadIdentifierResource(id, TYPE_PLURALS), quantity);
    }

    @Deprecated
    public static String getResourceName(int id) {
        checkInit();
        String resourceName = null;
        try {
            resourceName = resources.getResourceName(id);
            // Strips everything up to the first slash, so "pkg:drawable/icon" gives "icon"; on
            // failure the full name, or null, is returned.
            return resourceName.substring(resourceName.indexOf("/") + 1, resourceName.length());
        } catch (Exception th) {
            return resourceName;
        }
    }

    public static Resources getResources() {
        checkInit();
        return resources;
    }

    public static String getString(String name) {
        checkInit();
        return resources.getString(loadIdentifierResource(name,TYPE_STRING));
    }

    public static String getString(String name, String type) {
        checkInit();
        return resources.getString(loadIdentifierResource(name,type));
    }

    public static String getString(String resourceId, Object... args) {
        checkInit();
        // The looked-up string serves as the format pattern, e.g. "%d items" with 3 gives "3
        // items".
        return String.format(getString(resourceId), args);
    }

    public static String[] getStringArray(String id) {
        checkInit();
        return resources.getStringArray(loadIdentifierResource(id,TYPE_ARRAY));
    }

    public static String[] getStringArray(String id, String type) {
        checkInit();
        return resources.getStringArray(loadIdentifierResource(id,type));
    }

    public static CharSequence getText(String id) {
        checkInit();
        return resources.getText(loadIdentifierResource(id, TYPE_STRING));
    }

    public static CharSequence getText(String id, String type) {
        checkInit();
        return resources.getText(loadIdentifierResource(id,type));
    }

    public static void getValue(String name, TypedValue outValue, boolean resolveRefs) {
        checkInit();
        // Resolves by the raw name through Resources, bypassing idCache.
        resources.getValue(name, outValue, resolveRefs);
    }

    public static int loadIdentifierResource(String name, String type) {
        checkInit();
        String key = type + "/" + name;
        if (idCache.containsKey(key)) {
            return idCache.get(key);
        }
        // Searches the resource package's own name; getIdentifier returns 0 when nothing matches.
        int id = resources.getIdentifier(name, type, context.getPackageName());
        if (id != 0) {
            idCache.put(key, id);
            return id;
        }
        // Misses are not cached, so each retry with the same name calls getIdentifier again.
        throw new NullPointerException(name);
    }

    public Context getResourceContext() {
        // The package context is made once; later init calls reuse it even when given a different
        // application context.
        if (context == null) {
            context = getPackageContext(appContext, X5QQBROWSER_PKG_NAME);
        }
        return context;
    }

    public void init(Context context) {
        appContext = context;
        // Order matters: appContext must be set before getResourceContext and readDensity use it.
        this.context = getResourceContext();
        packageName = this.context.getPackageName();
        resources = this.context.getResources();
        DEVICE_DENSITY = readDensity();
    }

    public void updateContext(Context ctx) {
        // Re-reads the package name, resources and density; the cached package context and both
        // caches are kept.
        init(ctx);
    }
}
