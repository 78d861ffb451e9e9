/*
 * A singleton that follows every activity of the app through Application lifecycle callbacks,
 * registered once per Application from attachActivity, register or openFromIntent. It keeps the
 * live activities in order of last resume, the resumed activity, a map from window id to activity,
 * the main activity's foreground state, and an app state that moves between foreground, background
 * and finish, telling listeners on each change. Windows open as MttFunctionActivity intents that
 * carry the window id and request code. Results, closing and back navigation go through the id map
 * and the resumed activity.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.boot.browser.BrowserBootManager;

import java.util.ArrayList;

/**
 * Tracks the main activity and the other activities of the app (current/top, foreground state) and opens
 * function windows by id: a window id is started in a MttFunctionActivity, which builds the window
 * that FunctionWindowRegistry holds for the id, and registers itself here under that id.
 */
public class FunctionWindowManager {
	/**
	 * Intent extra keys under which open stores the window id and the request code (-1 when no
	 * result is wanted).
	 */
	public static final String EXTRA_WINDOW_ID = "function_window_id";
	public static final String EXTRA_REQUEST_CODE = "function_window_request";

	public enum ApplicationState {
		foreground, background, finish
	}

	public enum ActivityState {
		onCreate, onStart, onResume, onPause, onStop, onDestroy, foreground, background
	}

	public interface ApplicationStateListener {
		void onApplicationState(ApplicationState state);
	}

	public interface StateListener {
		void onActivityState(Activity activity, ActivityState state);
	}

	private static FunctionWindowManager sInstance;

	private MainActivity mainActivity;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Maps a window id to the activity that registered for it; an entry goes when that activity is
	 * destroyed or when closeAllWindows runs.
	 */
	private final SparseArray<Activity> windowActivities = new SparseArray<Activity>();
	/**
	 * Set on resume and cleared on stop or destroy of the same activity; null means none of the
	 * app's activities is in front.
	 */
	private Activity resumedActivity;
	private ApplicationState appState = ApplicationState.background;
	private ActivityState activityState = ActivityState.background;
	private boolean mainReady = false;
	/**
	 * The Application whose callbacks are registered, so repeated calls do not register a second
	 * set.
	 */
	private Application callbacksApp = null;
	private final ArrayList<ApplicationStateListener> appListeners = new ArrayList<ApplicationStateListener>();
	private final ArrayList<StateListener> stateListeners = new ArrayList<StateListener>();

	public static synchronized FunctionWindowManager getInstance() {
		if (sInstance == null) {
			sInstance = new FunctionWindowManager();
		}
		return sInstance;
	}

	/** Called by MainActivity.onCreate: keeps the main activity and hands it to the boot manager. */
	public void attachActivity(MainActivity activity) {
		mainActivity = activity;
		// onCreated skips an activity already listed, so this call and the lifecycle callback
		// together report onCreate at most once.
		registerCallbacks(activity.getApplication());
		onCreated(activity);
		BrowserBootManager.getInstance().attachActivity(activity);
	}

	/** An activity that hosts the window id registers itself here. */
	public void register(Activity activity, int windowId, boolean replace) {
		// Without replace, the first activity registered for an id keeps it; a second activity for
		// the same id is only tracked as an activity.
		if (replace || windowActivities.get(windowId) == null) {
			windowActivities.put(windowId, activity);
		}
		registerCallbacks(activity.getApplication());
		onCreated(activity);
	}

	private void registerCallbacks(Application app) {
		// A null application, or the one already registered, is ignored.
		if (app == callbacksApp || app == null) {
			return;
		}
		callbacksApp = app;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				onCreated(a);
			}

			public void onActivityStarted(Activity a) {
				notifyActivity(a, ActivityState.onStart);
			}

			public void onActivityResumed(Activity a) {
				resumedActivity = a;
				// Removing and then adding moves the activity to the end, so the list is ordered
				// by last resume, and getCurrentActivity scans it from the end.
				activities.remove(a);
				activities.add(a);
				// activityState follows only the main activity; other activities leave it
				// unchanged.
				if (a == mainActivity) {
					activityState = ActivityState.foreground;
				}
				notifyActivity(a, ActivityState.onResume);
				setAppState(ApplicationState.foreground);
			}

			public void onActivityPaused(Activity a) {
				if (a == mainActivity) {
					activityState = ActivityState.background;
				}
				notifyActivity(a, ActivityState.onPause);
			}

			public void onActivityStopped(Activity a) {
				// Android resumes the next activity before it stops the one it covers, so moving
				// between the app's own activities leaves resumedActivity set and the app in
				// foreground; only a stop with nothing resumed moves the app to background.
				if (resumedActivity == a) {
					resumedActivity = null;
				}
				notifyActivity(a, ActivityState.onStop);
				if (resumedActivity == null) {
					setAppState(ApplicationState.background);
				}
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
				activities.remove(a);
				// Walks backwards so that removeAt does not shift an unvisited entry; an activity
				// registered under several ids loses all of them.
				for (int i = windowActivities.size() - 1; i >= 0; i--) {
					if (windowActivities.valueAt(i) == a) {
						windowActivities.removeAt(i);
					}
				}
				if (resumedActivity == a) {
					resumedActivity = null;
				}
				notifyActivity(a, ActivityState.onDestroy);
				// Losing the main activity resets readiness and moves the app to finish, which
				// isRestricted reports.
				if (a == mainActivity) {
					mainActivity = null;
					mainReady = false;
					setAppState(ApplicationState.finish);
				}
			}
		});
	}

	private void onCreated(Activity a) {
		if (!activities.contains(a)) {
			activities.add(a);
			notifyActivity(a, ActivityState.onCreate);
		}
	}

	private void notifyActivity(Activity a, ActivityState state) {
		// Iterates over a copy, so a listener may add or remove listeners from within its
		// callback.
		for (StateListener l : new ArrayList<StateListener>(stateListeners)) {
			l.onActivityState(a, state);
		}
	}

	private void setAppState(ApplicationState state) {
		// Repeated states are dropped, so listeners hear each change once; for example, two
		// resumes in a row give one foreground event.
		if (appState == state) {
			return;
		}
		appState = state;
		for (ApplicationStateListener l : new ArrayList<ApplicationStateListener>(appListeners)) {
			l.onApplicationState(state);
		}
	}

	public void onMainReady(MainActivity activity) {
		if (activity != null) {
			mainActivity = activity;
		}
		mainReady = true;
	}

	public boolean isMainReady() {
		return mainReady;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public Context getMainContext() {
		// Falls back to the application context while no main activity is attached.
		return mainActivity != null ? mainActivity : AppContext.getContext();
	}

	public Context getContext() {
		Activity a = getTopActivity();
		return a != null ? a : getMainContext();
	}

	/** The activity the user sees: the resumed one, else the last one created, else the main one. */
	public QbActivityBase getCurrentActivity() {
		Activity a = resumedActivity;
		// When the resumed activity is null or not a QbActivityBase, the newest listed
		// QbActivityBase that is not finishing is used; if there is none, mainActivity is
		// returned, which may be null.
		if (!(a instanceof QbActivityBase)) {
			for (int i = activities.size() - 1; i >= 0; i--) {
				if (activities.get(i) instanceof QbActivityBase && !activities.get(i).isFinishing()) {
					return (QbActivityBase) activities.get(i);
				}
			}
			return mainActivity;
		}
		return (QbActivityBase) a;
	}

	public QbActivityBase getTopActivity() {
		return getCurrentActivity();
	}

	public QbActivityBase getCurrent() {
		return getCurrentActivity();
	}

	public int getActivityCount() {
		return activities.size();
	}

	public Activity getActivity(int windowId) {
		return windowActivities.get(windowId);
	}

	/** The index-th of the app's live activities (0 to getActivityCount() - 1). */
	public Activity getActivityAt(int index) {
		// Throws IndexOutOfBoundsException outside that range.
		return activities.get(index);
	}

	public Activity findActivity(int windowId) {
		return getActivity(windowId);
	}

	public Activity getWindowActivity(int windowId) {
		return getActivity(windowId);
	}

	public boolean isWindowOpened(int windowId) {
		return windowActivities.get(windowId) != null;
	}

	public boolean isWindowShowing(int windowId) {
		Activity a = windowActivities.get(windowId);
		// A window that is open but not in front, for example covered by another window, gives
		// false.
		return a != null && a == resumedActivity;
	}

	/** True while a function window, not the main activity, is in front. */
	public boolean isWindowShown() {
		return resumedActivity != null && resumedActivity != mainActivity;
	}

	public ApplicationState getAppState() {
		return appState;
	}

	public ActivityState getActivityState() {
		return activityState;
	}

	public void refreshState() {
		// Recomputes foreground or background from resumedActivity alone; it never sets finish.
		setAppState(resumedActivity != null ? ApplicationState.foreground : ApplicationState.background);
	}

	public void openWindow(int windowId) {
		openWindow(windowId, null);
	}

	public void openWindow(int windowId, Bundle args) {
		open(windowId, args, -1);
	}

	public void openWindow(int windowId, Bundle args, boolean newTask, boolean animate) {
		open(windowId, args, -1);
	}

	public void openWindowWithArgs(int windowId, Bundle args) {
		open(windowId, args, -1);
	}

	public void showWindow(int windowId) {
		open(windowId, null, -1);
	}

	public void showWindow(int windowId, Bundle args) {
		open(windowId, args, -1);
	}

	public void startWindow(int windowId, Bundle args) {
		open(windowId, args, -1);
	}

	/** Opens the window for a result (requestCode) unless it is -1. */
	public void startWindow(int windowId, Bundle args, int requestCode, boolean animate) {
		open(windowId, args, requestCode);
	}

	public void startFunctionWindow(int windowId, Bundle args) {
		open(windowId, args, -1);
	}

	public void startFunctionWindowForResult(int windowId, Bundle args, int requestCode) {
		open(windowId, args, requestCode);
	}

	/**
	 * Starts the window in a MttFunctionActivity. A window that is open already is brought to front
	 * with the new arguments.
	 */
	public void open(int windowId, Bundle args, int requestCode) {
		// getTopActivity can return null when no activity is tracked; the application context then
		// starts the activity, which needs FLAG_ACTIVITY_NEW_TASK below.
		Context from = getTopActivity();
		if (from == null) {
			from = AppContext.getContext();
		}
		Intent intent = new Intent(from, MttFunctionActivity.class);
		if (args != null) {
			intent.putExtras(args);
		}
		intent.putExtra(EXTRA_WINDOW_ID, windowId);
		// Stored even when it is -1, so the extra is always present.
		intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
		if (from instanceof Activity) {
			// Only a request code of 0 or more asks for a result; -1 starts a plain activity.
			if (requestCode >= 0) {
				((Activity) from).startActivityForResult(intent, requestCode);
			} else {
				from.startActivity(intent);
			}
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			from.startActivity(intent);
		}
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		Activity a = getTopActivity();
		if (a != null) {
			a.startActivityForResult(intent, requestCode);
		}
	}

	/** Hands a result that came back to the main activity on to the open function windows. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every registered MttFunctionActivity receives the same result, whatever its request
		// code.
		for (int i = 0; i < windowActivities.size(); i++) {
			Activity a = windowActivities.valueAt(i);
			if (a instanceof MttFunctionActivity) {
				((MttFunctionActivity) a).onWindowResult(requestCode, resultCode, data);
			}
		}
	}

	public void closeWindow(int windowId) {
		Activity a = windowActivities.get(windowId);
		if (a != null) {
			a.finish();
		}
	}

	public void closeAllWindows() {
		for (int i = windowActivities.size() - 1; i >= 0; i--) {
			Activity a = windowActivities.valueAt(i);
			// The main activity, if it is registered under an id, is not finished, but the clear
			// below still drops every entry.
			if (a != mainActivity) {
				a.finish();
			}
		}
		windowActivities.clear();
	}

	public void addApplicationStateListener(ApplicationStateListener l) {
		if (l != null && !appListeners.contains(l)) {
			appListeners.add(l);
		}
	}

	public void removeApplicationStateListener(ApplicationStateListener l) {
		appListeners.remove(l);
	}

	public void addListener(ApplicationStateListener l) {
		addApplicationStateListener(l);
	}

	public void removeListener(ApplicationStateListener l) {
		removeApplicationStateListener(l);
	}

	public void addListener(StateListener l) {
		if (l != null && !stateListeners.contains(l)) {
			stateListeners.add(l);
		}
	}

	public void removeListener(StateListener l) {
		stateListeners.remove(l);
	}

	/** Opens the window an intent names (EXTRA_WINDOW_ID) from another activity. */
	public static void openFromIntent(Activity activity, Intent intent) {
		getInstance().registerCallbacks(activity.getApplication());
		if (intent != null && intent.hasExtra(EXTRA_WINDOW_ID)) {
			// hasExtra was checked, so the -1 default applies only when the extra has another
			// type.
			getInstance().open(intent.getIntExtra(EXTRA_WINDOW_ID, -1), intent.getExtras(), -1);
		} else if (intent != null && "com.tencent.QQBrowser.action.SEARCHINPUT".equals(intent.getAction())) {
			// The search input of a shortcut or widget while the browser runs: its search panel.
			resumeWindows();
			com.tencent.mtt.external.search.input.ShortcutManager.getInstance().open(0, false, false);
			// The activity that received the intent is finished once the search panel has been
			// asked to open.
			activity.finish();
		}
	}

	public static void handleIntent(Activity activity, Intent intent) {
		openFromIntent(activity, intent);
	}

	/** Brings the main activity back to front over the function windows. */
	public static void resumeWindows() {
		MainActivity main = getInstance().mainActivity;
		if (main != null) {
			Intent intent = new Intent(main, MainActivity.class);
			// REORDER_TO_FRONT moves the running main activity forward instead of creating a
			// second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			main.startActivity(intent);
		}
	}

	/** Closes the function window in front, returning to the one below it. */
	public static void backToPrevious() {
		Activity a = getInstance().resumedActivity;
		// Nothing happens when the main activity, or no activity, is in front.
		if (a != null && a != getInstance().mainActivity) {
			a.finish();
		}
	}

	/** True while the app is finishing and no new window may be opened. */
	public static boolean isRestricted() {
		return getInstance().appState == ApplicationState.finish;
	}
}
