/*
 * Turns emoji codes in feed text into image spans, using a downloaded zip of images and a JSON map
 * from each code to a file name. loadEmojiMap reads map.txt on an IO thread, builds one regex that
 * matches any code, and swaps in the new map and pattern. It then compares the configured package
 * URL with the last one installed and starts a download if they differ. onTaskCompleted unpacks
 * the zip, replaces the emoji folder and reloads the map. applyEmojiSpans and replaceEmojiText do
 * nothing until the state is ready, and bitmaps are decoded on first use and cached per code.
 */
package com.tencent.mtt.browser.homepage.view.feeds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.ZipUtils;
import com.tencent.mtt.base.net.DataTask;
import com.tencent.mtt.base.download.TaskManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.wup.WupConfigManager;
import com.tencent.mtt.browser.homepage.HomeFileCache;
import com.tencent.mtt.browser.homepage.data.HomeSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiManager implements TaskObserver
{
	/**
	 * Written only inside getInstance's double-checked lock; volatile so other threads see a fully
	 * built instance.
	 */
	private static volatile EmojiManager instance = null;
	private static Object instanceLock = new Object();

	protected static String emojiZipUrl = "http://res.example/skin_onlin/DomainWhiteCommonFile/emotion.zip";
	protected static String mapFileName = "map.txt";

	/**
	 * The state goes to loading when loadEmojiMap starts, then to ready or failed. A finished
	 * download puts it back to idle.
	 */
	protected static byte stateIdle = 0;
	protected static byte stateLoading = 1;
	protected static byte stateReady = 2;
	protected static byte stateFailed = 3;

	protected volatile byte state = stateIdle;
	/**
	 * Allows only one download at a time; cleared in both onTaskCompleted and onTaskFailed.
	 */
	protected boolean downloading = false;
	protected boolean initialized = false;

	protected File emojiDir = null;
	/**
	 * Maps each code to a file name relative to emojiDir. It is replaced as a whole under the
	 * instance lock, never edited in place.
	 */
	protected HashMap<String, String> emojiFiles = new HashMap();
	/**
	 * Holds decoded bitmaps keyed by code; cleared whenever a new map is swapped in, because a
	 * code may now point at another file.
	 */
	protected HashMap<String, Bitmap> bitmapCache = new HashMap();
	/**
	 * Null until the first map load succeeds.
	 */
	protected volatile Pattern emojiPattern;

	private EmojiManager()
	{
		emojiDir = new File(HomeFileCache.getFeedsDir(), "emoji");
		if (!emojiDir.exists())
			emojiDir.mkdirs();
	}

	public static EmojiManager getInstance()
	{
		if (instance == null)
		{
			synchronized (instanceLock)
			{
				if (instance == null)
					instance = new EmojiManager();
			}
		}
		return instance;
	}

	/**
	 * Synchronized with the map swap, so a lookup never pairs the new map with old cached bitmaps.
	 * Returns null for an unknown code, a file outside emojiDir, or a file that fails to decode.
	 * Each call wraps the cached bitmap in a new BitmapDrawable, so each span sets its own bounds
	 * and alpha.
	 */
	private synchronized Drawable loadDrawable(String name)
	{
		Drawable drawable = null;
		if (emojiFiles != null && emojiFiles.containsKey(name))
		{
			if (bitmapCache.containsKey(name))
			{
				Bitmap bitmap = bitmapCache.get(name);
				drawable = new BitmapDrawable(bitmap);
			}
			else
			{
				File file = new File(emojiDir, emojiFiles.get(name));
				// Only files whose resolved path lies inside emojiDir are decoded; a map entry
				// such as "../x.png" yields null.
				if (isInEmojiDir(file))
				{
					String path = file.getAbsolutePath();
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null)
					{
						drawable = new BitmapDrawable(bitmap);
						bitmapCache.put(name, bitmap);
					}
				}
			}
		}
		return drawable;
	}

	private boolean isInEmojiDir(File file)
	{
		try
		{
			String base = emojiDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops sibling folders from passing the prefix test: without
			// it, ".../emoji" would also match ".../emoji_tmp/a.png".
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}

	/**
	 * Uses the first configured URL; falls back to the built-in emojiZipUrl when the list is null
	 * or empty or its first entry is empty.
	 */
	private String getZipUrl()
	{
		ArrayList<String> urls = WupConfigManager.getInstance().getEmojiPackageUrls();
		String url = "";
		if (urls != null && urls.size() > 0)
			url = urls.get(0);
		if (TextUtils.isEmpty(url))
			url = emojiZipUrl;
		return url;
	}

	/**
	 * Ignored while a download is in flight; the result comes back through onTaskCompleted or
	 * onTaskFailed.
	 */
	public void downloadEmojiZip(String url)
	{
		if (!downloading)
		{
			downloading = true;

			DataTask task = new DataTask(url, this);
			TaskManager.getInstance().addTask(task);
		}
	}

	/**
	 * Returns true once any code matches, even if no drawable loads for it. source must have the
	 * same text as spannable, because match offsets become span positions.
	 */
	public boolean applyEmojiSpans(String source, int size, SpannableString spannable)
	{
		boolean parsed = false;
		if (state == stateReady && emojiPattern != null)
		{
			Matcher matcher = emojiPattern.matcher(source);
			if (matcher.find())
			{
				do
				{
					Drawable drawable = loadDrawable(matcher.group());
					if (drawable != null)
					{
						drawable.setBounds(0, 0, size, size);
						int alpha = BrowserSettingHelper.getInstance().isNightMode() ? 100 : 255;
						drawable.setAlpha(alpha);

						ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
						{
							// centers the emoji vertically on the text line
							@Override
							public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
							{
								Drawable d = getDrawable();
								canvas.save();
								// Example: bottom 60 and icon size 40 give trans 10. With descent
								// 10, ascent -40 and top -45, (10 + -40) / 2 - (-45) = 30, so
								// center = 30 - 30 = 0. The icon is drawn from y 10 to 50.
								int trans = (bottom - d.getBounds().bottom) / 2;
								int fontDescent = paint.getFontMetricsInt().descent;
								int fontAscent = paint.getFontMetricsInt().ascent;
								int fontTop = paint.getFontMetricsInt().top;
								int center = bottom / 2 - ((fontDescent + fontAscent) / 2 - fontTop);
								canvas.translate(x, trans - center);
								d.draw(canvas);
								canvas.restore();
							}
						};
						// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image
						// span.
						spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				while (matcher.find());

				parsed = true;
			}
		}
		return parsed;
	}

	/**
	 * Each matched code becomes the single fixed character given. Before the map is ready, source
	 * is returned unchanged.
	 */
	public String replaceEmojiText(String source)
	{
		String result = source;
		if (state == stateReady && emojiPattern != null)
		{
			Matcher matcher = emojiPattern.matcher(source);
			result = matcher.replaceAll("字");
		}
		return result;
	}

	/**
	 * Only the first call loads the map; later reloads go straight through loadEmojiMap.
	 */
	public void initialize()
	{
		if (!initialized)
		{
			initialized = true;
			loadEmojiMap();
		}
	}

	public void loadEmojiMap()
	{
		// Skips the call while a load is already running.
		if (state != stateLoading)
		{
			state = stateLoading;
			BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
			{
				public void doRun()
				{
					boolean success = false;

					File mapFile = new File(emojiDir, mapFileName);
					String content = HomeFileCache.readFileText(mapFile);
					if (!TextUtils.isEmpty(content))
					{
						try
						{
							// map.txt must be a JSON array of objects whose keys are codes and
							// whose values are file names. A later duplicate key overwrites an
							// earlier one, and empty keys or values are skipped.
							JSONArray array = new JSONArray(content);
							if (array != null && array.length() > 0)
							{
								HashMap<String, String> files = new HashMap();
								for (int i = 0; i < array.length(); i++)
								{
									JSONObject object = array.getJSONObject(i);
									if (object != null)
									{
										Iterator<String> keys = object.keys();
										while (keys.hasNext())
										{
											String key = keys.next();
											String value = object.optString(key, null);
											if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
												files.put(key, value);
										}
									}
								}
								{
									// Example: keys "[a]" and "[b]" give (\Q[a]\E|\Q[b]\E), so
									// regex characters inside codes match literally.
									String expression = "(";
									Object[] keys = files.keySet().toArray();
									for (int i = 0; i < keys.length; i++)
									{
										expression += Pattern.quote((String) keys[i]);
										if (i != keys.length - 1)
											expression += "|";
									}
									expression += ")";
									Pattern pattern = Pattern.compile(expression);
									synchronized (EmojiManager.this)
									{
										emojiFiles = files;
										bitmapCache.clear();
									}
									// The pattern is published after the map, so a reader that
									// sees the new pattern finds its codes in the map.
									emojiPattern = pattern;
									success = true;
								}
							}
						}
						catch (Exception e)
						{
						}
					}

					state = success ? stateReady : stateFailed;

					// Runs whether or not parsing succeeded. A different URL starts a download. A
					// failed parse with the same URL clears the stored URL, so the next load sees
					// a mismatch and downloads again.
					String currentUrl = HomeSettings.getInstance().getLastEmojiPackageUrl();
					String zipUrl = getZipUrl();
					if (!TextUtils.equals(currentUrl, zipUrl))
						downloadEmojiZip(zipUrl);
					else if (!success)
						HomeSettings.getInstance().setLastEmojiPackageUrl("");
				}
			});
		}
	}

	// Implements TaskObserver #start/

	@Override
	public void onTaskCreated(Task task)
	{
	}

	@Override
	public void onTaskStarted(Task task)
	{
	}

	@Override
	public void onTaskProgress(Task task)
	{
	}

	@Override
	public void onTaskCompleted(Task task)
	{
		// Cleared first so a later download can start even if unpacking fails.
		downloading = false;

		if (task instanceof DataTask)
		{
			byte[] data = ((DataTask) task).getData();
			if (data != null && data.length > 0)
			{
				// Unpacks into a sibling temp folder, so a failed unzip leaves the current emoji
				// folder untouched.
				File tempDir = new File(emojiDir.getParentFile(), "emoji_tmp");
				FileUtils.deleteQuietly(tempDir);
				tempDir.mkdirs();

				boolean success = ZipUtils.unzip(new ByteArrayInputStream(data), tempDir);
				if (success)
				{
					// Going idle before the old folder is deleted makes the span and replace
					// methods stop using the old map.
					state = stateIdle;
					FileUtils.deleteQuietly(emojiDir);
					success = tempDir.renameTo(emojiDir);
				}
				else
					FileUtils.deleteQuietly(tempDir);
				if (success)
				{
					// Recording this URL makes the next loadEmojiMap see a match and skip the
					// download.
					HomeSettings.getInstance().setLastEmojiPackageUrl(task.getTaskUrl());
					loadEmojiMap();
				}
			}
		}
	}

	@Override
	public void onTaskFailed(Task task)
	{
		// Only clears the flag; no retry starts until downloadEmojiZip is called again, for
		// example from loadEmojiMap.
		downloading = false;
	}

	@Override
	public void onTaskExtEvent(Task task)
	{
	}

	// Implements TaskObserver #end
}
