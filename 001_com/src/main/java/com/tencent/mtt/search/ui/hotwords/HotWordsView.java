/*
 * Shows up to six hot words for one search entry as a vertical list of centred text views under a
 * title, and starts a search when one is tapped. The constructor pulls the entry's hot words from
 * SearchEntranceManager. refreshWords then rebuilds the container, starting from an index that
 * AppSettings stores per entry, so each build shows the next slice. Each word view carries its
 * item as its tag and its display position as its id, and onClick reads both back for the search
 * and for a click statistic. Listener registration with SearchEntranceManager follows window
 * attach and detach.
 */
package com.tencent.mtt.search.ui.hotwords;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.external.search.resource.ids.ColorIds;
import com.tencent.mtt.external.search.resource.ids.DimenIds;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalHotWords;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalPageItem;
import com.tencent.mtt.search.suggest2.SearchEntranceManager;
import com.tencent.mtt.search.ui.SearchPanel;
import com.tencent.mtt.search.ui.ViewProvider;
import com.tencent.mtt.uifw2.base.ui.widget.LinearTouchHandler;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.HashMap;

public class HotWordsView extends LinearTouchHandler implements
		Handler.Callback, View.OnClickListener, SearchEntranceManager.HotWordsListener, ViewProvider {
	// 控制人
	private SearchPanel controller = null;
	private Context context;
	/**
	 * Entry type given by the factory; it keys both the hot word lookup and the stored rotation
	 * index.
	 */
	private int entryId 					= 0;		
	// 热词对象
	private SmartBox_VerticalHotWords hotWords	= null;
	private Handler handler						= null;
	// 提示容器
	private QBLinearLayout container			= null;
	
	public HotWordsView(Context context, SearchPanel controller, int entryId) {
		super(context);
		this.controller = controller;
		this.context = context;

		setBackgroundNormalIds(0, ColorIds.N);
		handler = new Handler(this);
		this.entryId = entryId;
		
		container = new QBLinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);		
		addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 加载热词
		loadHotWords();
		// 显示热词
		refreshWords();
	}
	
	/**
	 * The item is stored as the view's tag and id is its zero-based position, so onClick can
	 * recover both without a lookup.
	 */
	private void addWordView(SmartBox_VerticalPageItem item, int id) {
    	// 标签容器
    	SimpleImageTextView wordView = new SimpleImageTextView(context);
		// 文案 UI
    	wordView.setTextSize(ResourceUtils.getDimenPx(DimenIds.hotWordTextSize));
		wordView.setTextColorNormalIds(ColorIds.x);
    	wordView.setSingleLine(true);
    	wordView.setGravity(Gravity.CENTER);
		// 文案 布局
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.topMargin = ResourceUtils.getDimenPx(DimenIds.u);
    	lp.bottomMargin = ResourceUtils.getDimen(DimenIds.hotWordBottomMargin);
    	lp.gravity = Gravity.CENTER_HORIZONTAL;
    	wordView.setText(item.text);
		wordView.setOnClickListener(this);
		wordView.setTag(item);
		wordView.setId(id);
    	// 添加
    	container.addView(wordView, lp);
	}
	
	private void loadHotWords() {
		hotWords = SearchEntranceManager.getInstance().getHotWords(entryId);
		SearchEntranceManager.getInstance().addListener(this);
	}
	
	/**
	 * Clears and refills the container; with no items the container stays empty and the stored
	 * index is left unchanged.
	 */
	private void refreshWords() {
		
		// 清空
		container.removeAllViews();
		// 有热词添加
		if(null != hotWords && null != hotWords.items && hotWords.items.size() > 0) {
			addTitleView();// 添加栏目
			StringBuffer show = new StringBuffer();
			int size = hotWords.items.size();
			// At most six words are shown, fewer when the list is shorter. The next build starts
			// at lastPos + count, which is stored unwrapped: with 10 items, lastPos 8 and count 6
			// it stores 14, and the next build resets that to 0 because it is not below the size.
			int count = Math.min(size, 6);
			// 从上次索引加载
			int lastPos = AppSettings.getInstance().getSearchVerticalHotwordLastIndex(entryId);
			// 如果超过总数，从0开始
			if(lastPos >= size) 
				lastPos = 0;
			// 循环添加
			for (int i=0; i<count; ++i) {
				// 统计
				show.append(i+1).append("*");
				// 添加
				if((lastPos + i) < size) {
					// Indexes wrap past the end: with 10 items and lastPos 8, positions 8, 9, 0,
					// 1, 2, 3 are shown.
					addWordView(hotWords.items.get(lastPos + i), i);
					show.append(hotWords.items.get(lastPos + i).text);
				} else {
					addWordView(hotWords.items.get(lastPos + i - size), i);
					show.append(hotWords.items.get(lastPos + i - size).text);
				}
				// 统计
				show.append("#");
			}
			// 统计
			String showStr = show.toString();
			// Drops the trailing '#', leaving e.g. "1*a#2*b"; at least one '#' exists because
			// count is at least one here.
			showStr = showStr.substring(0, showStr.lastIndexOf('#'));
			if(!TextUtils.isEmpty(showStr)) {
				HashMap<String, String> statMap = new HashMap<String, String>();
				statMap.put("action", "h_expose");
				statMap.put("entry", ""+entryId);
				statMap.put("target", showStr);
				StatManager.getInstance().stat("v_search", statMap, null);
			}
			// 更新索引
			AppSettings.getInstance().setSearchVerticalHotwordLastIndex(entryId, lastPos + count);			
		}
	}
	
	/**
	 * Called only once items exist, so hotWords is non-null when its title is read; the title goes
	 * in first and sits above the words.
	 */
	private void addTitleView() {
		// 文案 UI
		SimpleImageTextView title = new SimpleImageTextView(context);
		// 文案 字号 默认
		title.setTextSize(ResourceUtils.getDimenPx(DimenIds.hotWordsTitleTextSize));
		title.setTextColorNormalIds(ColorIds.t);
		title.setSingleLine(true);
		title.setGravity(Gravity.CENTER);
		// 文案 布局
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tlp.topMargin = ResourceUtils.getDimenPx(DimenIds.hotWordsTitleTopMargin);
		tlp.bottomMargin = ResourceUtils.getDimen(DimenIds.hotWordsTitleBottomMargin);
		tlp.gravity = Gravity.CENTER_HORIZONTAL; 
		title.setText(hotWords.title);
		
		container.addView(title, tlp);
	}
	
	@Override
	public void onHotWordsChanged() {
	}
	
	@Override
	public View getView() {
		return HotWordsView.this;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	@Override
	protected void onAttachedToWindow() {
		// 注册
		SearchEntranceManager.getInstance().addListener(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		// Ignores any view whose tag is not a hot word item.
		if(null == v || null == v.getTag() || !(v.getTag() instanceof SmartBox_VerticalPageItem)) return;
		// 控制人发起搜索
		controller.getActionListener().onHotWordClick((SmartBox_VerticalPageItem) v.getTag());
		// 统计
    	StringBuffer show = new StringBuffer();
		// The click target is the zero-based id, '*' and the text, e.g. "0*a", while exposure
		// statistics number words from 1.
		show.append(v.getId()+"*").append(((SmartBox_VerticalPageItem) v.getTag()).text);
		HashMap<String, String> statMap = new HashMap<String, String>();
		statMap.put("action", "h_click");
		statMap.put("entry", ""+entryId);
		statMap.put("target", show.toString());
		// The item's own statInfo goes along as the third argument.
		StatManager.getInstance().stat("v_search", statMap, ((SmartBox_VerticalPageItem) v.getTag()).statInfo);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// 反注册
		SearchEntranceManager.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}
}
