/*
 * Drives the home and feeds pages of MainActivity under Robolectric against a WupStandInServer set
 * as the app's server. setUp starts the server and the activity, returns the window home when an
 * earlier test left a page open, and waits for the first feeds story; tearDown resets the address,
 * stops the server and releases the feeds database through stopServer. The static helpers search
 * view trees (findAll, find, texts, textView), poll with waitFor, judge visibility with
 * shownWhole, switch feeds-page tabs and count stored cards, and the other test classes of the
 * package call them too.
 */
package com.tencent.mtt.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.homepage.WeatherManager;
import com.tencent.mtt.browser.homepage.data.HomeCard;
import com.tencent.mtt.browser.homepage.data.db.FeedsDatabase;
import com.tencent.mtt.browser.homepage.data.db.FeedsDbManager;
import com.tencent.mtt.browser.homepage.data.db.FeedsItemBeanDao;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsActionBarView;
import com.tencent.mtt.browser.homepage.feeds.card.view.SharedSubInfoView;
import com.tencent.mtt.browser.homepage.view.BottomBarView;
import com.tencent.mtt.browser.homepage.view.FeedsContainerView;
import com.tencent.mtt.browser.homepage.view.HomePartySitesView;
import com.tencent.mtt.browser.homepage.view.HomepageContainerView;
import com.tencent.mtt.browser.homepage.view.HomepagePage;
import com.tencent.mtt.browser.homepage.view.feed.FeedContainer;
import com.tencent.mtt.browser.homepage.view.feed.HomeFeedView;
import com.tencent.mtt.browser.homepage.view.feeds.FeedsContentView;
import com.tencent.mtt.browser.homepage.view.feeds.FeedsPage;
import com.tencent.mtt.browser.homepage.view.weather.WeatherCardView;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.common.dao.query.DaoCondition;
import com.tencent.mtt.external.novel.afterread.NovelShelfPage;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.mttkankan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The home jobs from the start: the home window of the launcher start shows the home page, its
 * header's weather, the feeds of the first tab (served by the stand-in server through the app's
 * server-address setting), and opens what is tapped in the window.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Started in setUp and stopped in tearDown; tests read its received log to check what the app
	 * asked for and in what order.
	 */
	WupStandInServer server;

	/**
	 * Depth-first in tree order, adding a view before its children; isInstance matches subclasses
	 * as well, so a search for View returns every view under v.
	 */
	public static <T extends View> void findAll(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				findAll(((ViewGroup) v).getChildAt(i), type, out);
	}

	public static <T extends View> T find(View v, Class<T> type) {
		ArrayList<T> all = new ArrayList<T>();
		findAll(v, type, all);
		// Because findAll adds a parent before its children, the first match is the outermost one
		// in tree order; null when nothing matches.
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Collects the texts of every TextView under v, subclasses included, in tree order; a null
	 * text becomes the string null through String.valueOf.
	 */
	static ArrayList<String> texts(View v) {
		ArrayList<TextView> views = new ArrayList<TextView>();
		findAll(v, TextView.class, views);
		ArrayList<String> out = new ArrayList<String>();
		for (TextView t : views)
			out.add(String.valueOf(t.getText()));
		return out;
	}

	/**
	 * The view is laid out and no view that holds it, up to top, cuts it off at the top or bottom;
	 * a text is tall enough for its lines, at a size that reads (10sp at least).
	 */
	static boolean shownWhole(View v, View top) {
		// y sums v's top offset in each ancestor, minus that ancestor's scroll, while the walk
		// climbs until top; top must be an ancestor of v for the walk to end.
		int y = 0;
		for (View c = v; c != top; c = (View) c.getParent()) {
			View parent = (View) c.getParent();
			y += c.getTop() - parent.getScrollY();
			// At each level the whole height of v is checked against that ancestor: at y 90 a 40
			// px view ends at 130 and fails inside a 120 px parent, and any negative y fails too.
			if (y < 0 || y + v.getHeight() > parent.getHeight())
				return false;
		}
		// Views that are not texts, or texts not yet laid out, only need a positive height.
		if (!(v instanceof TextView) || ((TextView) v).getLayout() == null)
			return v.getHeight() > 0;
		TextView t = (TextView) v;
		// Lines past maxLines are not drawn, so only the first min(lineCount, maxLines) lines need
		// room.
		int lines = Math.min(t.getLineCount(), t.getMaxLines());
		// 10 sp becomes pixels through scaledDensity; at xhdpi with font scale 1 that is 20 px.
		// The height must also reach the bottom of the last shown line plus the compound top and
		// bottom padding.
		return t.getTextSize() >= 10 * t.getResources().getDisplayMetrics().scaledDensity
				&& t.getHeight() >= t.getLayout().getLineBottom(lines - 1) + t.getCompoundPaddingTop() + t.getCompoundPaddingBottom();
	}

	/**
	 * Polls up to 600 times, sleeping 50 ms and running the main looper each time, about 30
	 * seconds at most; it returns without failing when time runs out, so the caller's assertion
	 * reports the failure. The final idle runs work posted by the step that met the condition.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The current tab's window; the home view and the pages opened from it are looked up through
	 * it.
	 */
	static MainFrame window() {
		return TabWindowManager.getInstance().getCurrentWindow();
	}

	@Before
	public void setUp() throws Exception {
		// The server is running and set as the address before the activity starts, since the
		// start's requests go to whatever address is set then.
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// the boot keeps its windows in singletons: a page an earlier test opened goes back home
		if (!window().isHomeShowing())
			find(controller.get().getWindow().getDecorView(), BrowserToolBar.class).findViewById(102).performClick();
		// the home asks for its feeds once, at the first start: they come from this test's server
		waitFor(() -> texts(window().getView()).contains("City parks open late this summer"));
	}

	/** The app's server address back to its default, the stand-in server stopped, the feeds database closed. */
	static void stopServer(WupStandInServer server) {
		WupServerManager.setServerConfig("");
		server.stop();
		FeedsDatabase.release();
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn, at the start command's size
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void homeShowsHeaderWeatherPartySitesAndBottomBar() throws Exception {
		assertTrue(window().isHomeShowing());
		final View home = window().getView();
		HomepageContainerView container = find(home, HomepageContainerView.class);
		assertNotNull("the home page shows in the home window", container);
		// The weather reply can arrive after setUp's wait for the feeds, so the card is waited for
		// before it is checked.
		waitFor(() -> texts(find(home, WeatherCardView.class)).contains("23"));
		assertTrue("the header's weather card shows the server's weather for the device's city",
				texts(find(container, WeatherCardView.class)).containsAll(Arrays.asList("23", "Good")));
		WeatherCardView weather = find(container, WeatherCardView.class);
		// The first TextView under each of the card's children with ids 3 and 4 is checked with
		// the card itself as the top of the walk.
		assertTrue("the temperature and the description show whole in the card",
				shownWhole(find(weather.findViewById(3), TextView.class), weather) && shownWhole(find(weather.findViewById(4), TextView.class), weather));
		assertTrue("the party sites show", texts(find(container, HomePartySitesView.class)).contains("人民网"));
		BottomBarView bottom = find(container, BottomBarView.class);
		assertNotNull("the bottom bar holds the page", find(bottom, HomepagePage.class));
	}

	@Test
	public void theHeaderShowsThePictureOfTheWeather() throws Exception {
		final HomepageContainerView container = find(window().getView(), HomepageContainerView.class);
		waitFor(() -> texts(find(container, WeatherCardView.class)).contains("23"));
		// Robolectric's shadow bitmap keeps a description of what was drawn onto it, which is
		// searched for the weather drawable's resource name.
		Bitmap shown = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
		container.draw(new Canvas(shown));
		assertTrue("the header shows the weather's picture", shadowOf(shown).getDescription().contains("drawable/home_bg_"));
	}

	@Test
	public void theWeatherCardShowsTheWeatherThatARefreshBrings() throws Exception {
		final View home = window().getView();
		waitFor(() -> texts(find(home, WeatherCardView.class)).contains("23"));
		File data = Files.createTempDirectory("standin").toFile();
		// A second server serves 31 for Beijing and becomes the app's server, so only a new
		// request can bring 31 to the card.
		Files.write(new File(data, "home.properties").toPath(), "weather.defaultCity=Beijing\nweather.Beijing=2,31,Cloudy\n".getBytes());
		WupStandInServer changed = new WupStandInServer(data).start(0);
		WupServerManager.setServerConfig(changed.getAddress());
		WeatherManager.getInstance().requestRefresh(); // as the widget, the notification and the card's retries ask
		waitFor(() -> texts(find(home, WeatherCardView.class)).contains("31"));
		assertTrue("the refresh's broadcast brings the new weather to the card", texts(find(home, WeatherCardView.class)).contains("31"));
		// The address and the card are set back to the first server's 23 before the second server
		// stops, so the card shows the weather setUp's server gives.
		WupServerManager.setServerConfig(server.getAddress());
		WeatherManager.getInstance().requestRefresh();
		waitFor(() -> texts(find(home, WeatherCardView.class)).contains("23"));
		changed.stop();
	}

	@Test
	public void feedsListRefreshesLoadsMoreAndKeepsTheCardsInTheDatabase() throws Exception {
		final View home = window().getView();
		waitFor(() -> texts(home).contains("Local library adds night hours"));
		assertTrue("the first tab's first page shows", texts(home).containsAll(Arrays.asList(
				"City parks open late this summer", "New metro line starts trial runs", "Local library adds night hours")));

		FeedsContentView list = find(home, FeedsContentView.class);
		// Calling the scroll listener with the idle state makes the list ask for its next page
		// without any real scrolling.
		shadowOf((AbsListView) list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// At least five cards after the next page; the fifth, at index 4, is the one checked.
		waitFor(() -> list.getFeedsAdapter().getDataCount() >= 5);
		assertEquals("the next page comes from the cursor the last reply left",
				"Bridge repairs finish early", list.getFeedsAdapter().getFeedAt(4).title);

		list.refresh(true);
		// Waits until the next page's 1:2 request is logged, then until the refresh leaves the
		// list with the first page's three cards.
		waitFor(() -> server.received("FeedsHomepage/getFeedsTabLists").contains("1:2"));
		waitFor(() -> list.getFeedsAdapter().getDataCount() == 3);
		List<Object> asked = server.received("FeedsHomepage/getFeedsTabLists");
		// Only the last two requests are compared, because the start logged its own requests
		// before them.
		assertEquals("a next page, then a refresh", Arrays.<Object>asList("1:2", "1:1"), asked.subList(asked.size() - 2, asked.size()));
		assertEquals("a refresh starts from the top again", "City parks open late this summer", list.getFeedsAdapter().getFeedAt(0).title);
		// count(1) reads the database for tab 1; five rows while the list shows three means stored
		// cards beyond the refreshed page were kept.
		waitFor(() -> count(1) == 5);
		assertEquals("the tab's cards are stored, the home tab's older ones kept", 5, count(1));
	}

	@Test
	public void tappingAFeedsItemOpensItsPageInTheWindow() throws Exception {
		final View home = window().getView();
		waitFor(() -> texts(home).contains("New metro line starts trial runs"));
		FeedsContentView list = find(home, FeedsContentView.class);
		// The row at child index 1 is tapped with the position the list reports for it, and the
		// url checked is that item's page.
		View row = list.getChildAt(1);
		list.performItemClick(row, list.getPositionForView(row), 0);
		waitFor(() -> !window().isHomeShowing());
		assertFalse(window().isHomeShowing());
		assertEquals("http://news.example/1/2", window().getUrl());
	}

	@Test
	public void aTappedFeedsItemIsKeptForTheFeedsStats() throws Exception {
		final View home = window().getView();
		waitFor(() -> texts(home).contains("New metro line starts trial runs"));
		FeedsContentView list = find(home, FeedsContentView.class);
		View row = list.getChildAt(1);
		list.performItemClick(row, list.getPositionForView(row), 0);
		// Advances the main looper's clock ten seconds so the delayed report work runs before the
		// cache is read.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the reports wait ten seconds for more
		final File cache = new File(HomeFileCache.getFeedsDir(), "stat_cache");
		// The cache holds JSON escaped inside a string, hence the backslash-quote sequences in the
		// searched text.
		waitFor(() -> cache.isFile() && HomeFileCache.readFileText(cache).contains("resourceId\\\":\\\"1-2"));
		String kept = HomeFileCache.readFileText(cache);
		assertTrue("the tap waits in the stats cache for the next upload: " + kept,
				kept.contains("actionType\\\":\\\"click") && kept.contains("resourceId\\\":\\\"1-2"));
	}

	@Test
	public void tappingTheWeatherCardOpensTheWeatherPageOfTheCity() throws Exception {
		final View home = window().getView();
		waitFor(() -> texts(find(home, WeatherCardView.class)).contains("23"));
		find(home, WeatherCardView.class).findViewById(8).performClick();
		waitFor(() -> !window().isHomeShowing());
		assertEquals("http://weather.example/city/Beijing", window().getUrl());
	}

	@Test
	public void tappingAPartySiteOpensItsSite() throws Exception {
		View site = textView(find(window().getView(), HomePartySitesView.class), "新华网");
		while (!site.hasOnClickListeners())
			site = (View) site.getParent();
		// The loop above climbs from the site's label to its nearest ancestor with a click
		// listener, and that view is tapped.
		site.performClick();
		waitFor(() -> !window().isHomeShowing());
		assertEquals("http://m.news.cn/", window().getUrl());
	}

	@Test
	public void tappingThePointsBadgeOpensItsItem() throws Exception {
		HomepageContainerView container = find(window().getView(), HomepageContainerView.class);
		// The badge is taken as the second child of the container's first child, and its id must
		// be 2 before it is tapped.
		View badge = ((ViewGroup) container.getChildAt(0)).getChildAt(1);
		assertEquals("the header shows the points badge", 2, badge.getId());
		badge.performClick();
		waitFor(() -> !window().isHomeShowing());
		assertEquals("http://points.example/index?view=index", window().getUrl());
	}

	@Test
	public void theFeedsUrlShowsTheFeedsPageInTheWindowAndBackLeavesIt() throws Exception {
		new OpenRequest("qb://ext/feeds").open();
		ShadowLooper.idleMainLooper();
		FeedsPage page = find(window().getView(), FeedsPage.class);
		assertNotNull("the window holds the feeds page", page);
		assertFalse(window().isHomeShowing());
		assertEquals("the feeds page is the page shown", page, window().getWebPage());
		assertTrue(page.isShown());
		assertEquals("it shows its feeds", "qb://ext/feeds", window().getUrl());
		window().getView().draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888))); // its background is the tab container

		final FeedContainer list = find(page, FeedContainer.class);
		// More than one child is waited for because the view at child index 1 is tapped next.
		waitFor(() -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(1), list.getPositionForView(list.getChildAt(1)), 0);
		// An item opened from the feeds page replaces it as the window's page; the first back must
		// bring back the same FeedsPage instance.
		waitFor(() -> window().getWebPage() != page);
		View back = find(TabWindowManager.getInstance().getRootLayout(), BrowserToolBar.class).findViewById(100);
		back.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("back from an item it opened shows the feeds page again", page, window().getWebPage());

		// After returning, back stays enabled, and a second press leaves the feeds page for home
		// and hides it.
		assertTrue("the toolbar can go back from it", back.isEnabled());
		back.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue("back leaves the feeds page for home", window().isHomeShowing());
		assertFalse(page.isShown());
	}

	@Test
	public void aFeedsItemOfTheFeedsPageIsLikedAndShared() throws Exception {
		openFeedsPageTab("看热点");
		waitFor(() -> find(window().getView(), SharedSubInfoView.class) != null);
		FeedsActionBarView bar = find(window().getView(), FeedsActionBarView.class);
		bar.findViewById(4).performClick();
		waitFor(() -> !server.received("FeedsHomepage/getOrReportDataByBusinessId").isEmpty());
		// The first logged call to getOrReportDataByBusinessId must start with 1: and carry item
		// 3-1 and action 1 in its JSON.
		String like = String.valueOf(server.received("FeedsHomepage/getOrReportDataByBusinessId").get(0));
		assertTrue("the like of the item is sent: " + like, like.startsWith("1:") && like.contains("\"itemId\":\"3-1\"")
				&& like.contains("\"actionId\":\"1\""));
		assertTrue("the card shows it liked", bar.findViewById(4).isSelected());

		find(window().getView(), SharedSubInfoView.class).findViewById(4).performClick();
		ShadowLooper.idleMainLooper();
		// Sharing starts a chooser activity, and the SEND intent it wraps must carry the item's
		// share address in its text.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue("the item's share page is sent", send.getStringExtra(Intent.EXTRA_TEXT).contains("http://news.example/share/3/2"));
	}

	@Test
	public void tappingTheTitleOfAPictureCardOpensItsPage() throws Exception {
		openFeedsPageTab("小说书架"); // the page's title shows the tab the test before left selected
		openFeedsPageTab("看热点");
		waitFor(() -> textView(window().getView(), "Hot topic: night market photos") != null);
		final FeedsPage page = find(window().getView(), FeedsPage.class);
		View title = textView(page, "Hot topic: night market photos");
		// The climb stops at the first ancestor with a click listener, or at the page itself if
		// none lies in between.
		while (title != page && !title.hasOnClickListeners())
			title = (View) title.getParent();
		title.performClick();
		waitFor(() -> window().getWebPage() != page);
		assertEquals("http://news.example/3/2", window().getUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn, at the start command's size
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theFeedsPageShowsACardOfEachTypeTheServerSends() throws Exception {
		openFeedsPageTab("看热点");
		ArrayList<FeedContainer> lists = new ArrayList<FeedContainer>();
		findAll(window().getView(), FeedContainer.class, lists);
		FeedContainer list = null;
		for (FeedContainer l : lists)
			list = ((HomeFeedView) l.getEditableAdapter()).getTabId() == 3 ? l : list;
		final HomeFeedView feeds = (HomeFeedView) list.getEditableAdapter();
		waitFor(() -> feeds.getDataCount() > 0);
		// Loads at most ten further pages, stopping as soon as 24 cards are in, and each round
		// waits until the count grows.
		for (int page = 0; page < 10 && feeds.getDataCount() < 24; page++) {
			final int before = feeds.getDataCount();
			shadowOf((AbsListView) list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> feeds.getDataCount() > before);
		}
		// An exact 40000 px height spec overrides the screen's height, so the list keeps a row for
		// each card and texts(list) can reach every title.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getWidth(), 40000); // every card of the tab is laid out and bound
		HashSet<Integer> types = new HashSet<Integer>();
		ArrayList<String> missing = new ArrayList<String>();
		for (int i = 0; i < feeds.getDataCount(); i++) {
			HomeCard card = feeds.getFeedAt(i);
			// A null card counts as type 0 in the set of types.
			types.add(card == null ? 0 : card.cardType);
			if (card != null && !texts(list).contains(card.title))
				missing.add(card.cardType + ":" + card.title);
		}
		assertEquals("a card of each type the factory builds, but the group head 12", 23, types.size());
		assertEquals("each card shows its title (a two-column card shows two pictures only)", Arrays.asList("16:Type16"), missing);
		ArrayList<String> cut = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ArrayList<View> views = new ArrayList<View>();
			findAll(list.getChildAt(i), View.class, views);
			// Only visible leaf views with a width are checked, empty texts are skipped, and each
			// view cut off inside its row is listed as its card's type with its text or class
			// name.
			for (View v : views)
				if (v.isShown() && v.getWidth() > 0 && !(v instanceof ViewGroup) && !(v instanceof TextView && ((TextView) v).length() == 0)
						&& !shownWhole(v, list.getChildAt(i)))
					cut.add(feeds.getFeedAt(list.getPositionForView(list.getChildAt(i))).cardType + ":" + (v instanceof TextView ? ((TextView) v).getText() : v.getClass().getSimpleName()));
		}
		assertEquals("every card shows its texts whole, at a size that reads, and its pictures and items", new ArrayList<String>(), cut);
		TextView comments = ((SimpleImageTextView) find(list, FeedsActionBarView.class).findViewById(2)).textView;
		// Each luminance plus 0.05 gives the usual contrast ratio, brighter over darker:
		// luminances 0.9 and 0.2 give 0.95 / 0.25 = 3.8, below the required 4.5.
		float text = Color.luminance(comments.getCurrentTextColor()) + 0.05f, bar = Color.luminance(comments.getResources().getColor(R.color.theme_home_feeds_color_comment_bkg)) + 0.05f;
		assertTrue("the comments of the bar read at 4.5:1 on the bar", Math.max(text, bar) / Math.min(text, bar) >= 4.5f);
		list.requestLayout();
		openFeedsPageTab("趣发现"); // the page's title shows the tab selected: the other tests find their tab first
	}

	@Test
	public void theNovelTabOfTheFeedsPageShowsTheNovelShelf() throws Exception {
		openFeedsPageTab("小说书架");
		NovelShelfPage shelf = find(window().getView(), NovelShelfPage.class);
		assertNotNull("the novel module's shelf shows in the tab", shelf);
		assertTrue(shelf.isShown());
	}

	@Test
	public void theFeedsPageTabsAreMadeAnewWhenTheReadTabRebuildsThem() throws Exception {
		find(window().getView(), FeedsContentView.class).refresh(true); // the home tab's cards are stored, as a run before leaves them
		waitFor(() -> count(1) > 0);
		openFeedsPageTab("看热点");
		FeedsContainerView feeds = find(window().getView(), FeedsContainerView.class);
		// The view of card 1 and pager page 2 are kept so that, after the tabs are rebuilt, the
		// test can check that these old views have no parent.
		View hot = feeds.getCardView(1), read = feeds.getViewPager().getPageView(2);
		openFeedsPageTab("微信热文"); // the read tab posts the tab list again, and every tab is made anew
		openFeedsPageTab("看热点");
		assertTrue("the old pages are taken off the pager", hot.getParent() == null && read.getParent() == null);
		assertTrue("the pager shows the new card of the tab", feeds.getCurrentCard() != null && feeds.getCurrentCard() == feeds.getCardView(1));
		waitFor(() -> texts(feeds.getCardView(1)).contains("Hot topic: new bike lanes"));
		assertTrue("the new card shows the tab's feeds", texts(feeds.getCardView(1)).contains("Hot topic: new bike lanes"));
		openFeedsPageTab("小说书架");
		assertTrue("the novel tab shows the shelf again", find(window().getView(), NovelShelfPage.class).isShown());
		openFeedsPageTab("趣发现");
		// The rebuilt first tab must fill from the cards stored at the start of this test, so its
		// card state's count rises above zero.
		waitFor(() -> feeds.getCardView(0).getCardState().count > 0);
		assertTrue("the new card of the first tab shows its stored feeds", feeds.getCardView(0).getCardState().count > 0);
	}

	/**
	 * Opens the feeds page and taps the tab whose label equals title, climbing to its clickable
	 * ancestor. Twenty rounds of 50 ms of looper time, about one second, each followed by
	 * computeScroll, let the pager finish moving to the tab.
	 */
	static void openFeedsPageTab(String title) {
		new OpenRequest("qb://ext/feeds").open();
		ShadowLooper.idleMainLooper();
		View tab = textView(window().getView(), title);
		while (!tab.hasOnClickListeners())
			tab = (View) tab.getParent();
		tab.performClick();
		for (int i = 0; i < 20; i++) { // the pager settles on the tab's page frame by frame
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			find(window().getView(), FeedsContainerView.class).getViewPager().computeScroll();
		}
	}

	/**
	 * Returns the first TextView in tree order whose text has the same content as text, or null
	 * when none does.
	 */
	static View textView(View v, String text) {
		ArrayList<TextView> views = new ArrayList<TextView>();
		findAll(v, TextView.class, views);
		for (TextView t : views)
			if (text.contentEquals(t.getText()))
				return t;
		return null;
	}

	/**
	 * Counts the stored feeds rows whose Tab_id equals tab; the empty DaoCondition array adds no
	 * further condition.
	 */
	static long count(int tab) {
		return FeedsDbManager.getInstance().getFeedsItemDao().queryBuilder()
				.where(FeedsItemBeanDao.Properties.Tab_id.eq(tab), new DaoCondition[0]).count();
	}
}
