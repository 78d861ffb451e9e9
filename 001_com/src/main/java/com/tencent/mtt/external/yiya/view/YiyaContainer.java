/*
 * Builds a vertical column: a scrolling list of text lines above a row holding a speak button and
 * a close button. appendContent starts a VoiceInput listen and adds a line saying whether
 * listening began. The result comes back through onHeard, which adds the heard words, or a
 * not-heard line, then speaks them through TTSManager and opens them through
 * VoiceDialogManager.openRequest. The callback, when set, gates listening through isReady and
 * handles the close button; without one, listening goes ahead and close does nothing. deactive and
 * destroy both stop the recognizer, and destroy also stops speech.
 */
package com.tencent.mtt.external.yiya.view;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.external.yiya.inhost.IYiyaNativeContainer;
import com.tencent.mtt.external.yiya.inhost.YiyaAsistantActivity;
import com.tencent.mtt.external.yiya.inhost.YiyaDataCallback;
import com.tencent.mtt.external.yiya.manager.TTSManager;
import com.tencent.mttkankan.R;

/**
 * The assistant page: the requests heard so far, one line each, a button that listens for the next
 * one and a button that closes the page. A request heard is read back and opened in the browser.
 */
public class YiyaContainer extends NativePage implements IYiyaNativeContainer, VoiceInput.Listener {
	private final YiyaAsistantActivity activity;
	private final LinearLayout lines;
	private final ScrollView scroll;
	private final VoiceInput input = new VoiceInput(this);
	private YiyaDataCallback callback;

	public YiyaContainer(YiyaAsistantActivity activity) {
		super(activity, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT), null, 0);
		this.activity = activity;
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		scroll = new ScrollView(activity);
		lines = new LinearLayout(activity);
		lines.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(lines);
		// Height 0 with weight 1 gives the scroll view all the height the button row leaves over,
		// so the buttons stay on screen however many lines pile up.
		column.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.CENTER);
		Button speak = new Button(activity);
		speak.setText(VoiceResMgr.getInstance().getString(R.string.yiya_speak));
		speak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendContent();
			}
		});
		buttons.addView(speak);
		Button close = new Button(activity);
		close.setText(VoiceResMgr.getInstance().getString(R.string.cancel));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onClose();
				}
			}
		});
		buttons.addView(close);
		column.addView(buttons);
		addView(column);
	}

	@Override
	public void setYiyaDataCallback(YiyaDataCallback callback) {
		this.callback = callback;
	}

	@Override
	public void addInteractivePage(int fromWhere) {
		// Clearing first means each new conversation starts from an empty list.
		lines.removeAllViews();
		appendContent();
	}

	@Override
	public void appendContent() {
		// A null callback counts as ready.
		if (callback != null && !callback.isReady()) {
			return;
		}
		addLine(VoiceResMgr.getInstance().getString(
				input.listen(activity) ? R.string.yiya_listening : R.string.yiya_unavailable));
	}

	@Override
	public void onHeard(String words) {
		if (words == null) {
			addLine(VoiceResMgr.getInstance().getString(R.string.yiya_not_heard));
			return;
		}
		addLine(words);
		TTSManager.getInstance().play(activity, words);
		// openRequest starts the browser's MainActivity in a new task, so the page can be covered
		// right after the words are spoken.
		VoiceDialogManager.openRequest(activity, words);
	}

	private void addLine(String text) {
		TextView line = new TextView(activity);
		line.setText(text);
		lines.addView(line);
		// Posting defers the scroll until the new line has been laid out; scrolling at once would
		// stop short of it.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void deactive() {
		super.deactive();
		// Deactivating only stops listening; speech already playing continues until destroy.
		input.stop();
	}

	@Override
	public void destroy() {
		input.stop();
		TTSManager.getInstance().stopPlay();
		super.destroy();
	}
}
