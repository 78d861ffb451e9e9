package com.tencent.mtt.base.page;

import android.content.Context;

import com.tencent.mtt.browser.homepage.view.feeds.FeedsPage;
import com.tencent.mtt.browser.layer.WebPage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the page for a URL: the creator registered for the URL's prefix builds it, and the host's
 * current page is reused when it was made for the same prefix. The feeds page (qb://ext/feeds) is
 * built in.
 */
public class PageFactory {
	/** The page for a URL and how it stands (reused, attached, consumed). */
	public static class PageHolder {
		public WebPage page;
		public String url;
		public String prefix;
		public boolean reused;
		public boolean attaching;
		public boolean activated;
		public boolean consumed;
	}

	public interface PageCreator {
		WebPage create(Context context, String url);
	}

	private static final LinkedHashMap<String, PageCreator> sCreators = new LinkedHashMap<String, PageCreator>();

	static {
		register("qb://ext/feeds", new PageCreator() {
			public WebPage create(Context context, String url) {
				return FeedsPage.getInstance(context);
			}
		});
	}

	private final Context context;
	private final WebCreatorListener host;

	public PageFactory(Context context, WebCreatorListener host) {
		this.context = context;
		this.host = host;
	}

	public static void register(String urlPrefix, PageCreator creator) {
		synchronized (sCreators) {
			sCreators.put(urlPrefix, creator);
		}
	}

	public static String prefixOf(String url) {
		synchronized (sCreators) {
			for (Map.Entry<String, PageCreator> e : sCreators.entrySet()) {
				if (url != null && url.startsWith(e.getKey())) {
					return e.getKey();
				}
			}
		}
		return null;
	}

	/** A holder with the page for the URL (page null when no creator takes it). */
	public PageHolder obtain(String url, WebCreatorListener requester) {
		PageHolder holder = new PageHolder();
		holder.url = url;
		holder.prefix = prefixOf(url);
		WebCreatorListener h = requester != null ? requester : host;
		PageHolder current = h == null ? null : h.getPageHolder();
		if (current != null && current.page != null && holder.prefix != null && holder.prefix.equals(current.prefix)) {
			holder.page = current.page;
			holder.reused = true;
			return holder;
		}
		if (holder.prefix != null) {
			PageCreator c;
			synchronized (sCreators) {
				c = sCreators.get(holder.prefix);
			}
			holder.page = c.create(context, url);
		}
		return holder;
	}
}
