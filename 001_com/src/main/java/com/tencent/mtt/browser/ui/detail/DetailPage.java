package com.tencent.mtt.browser.ui.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams;
import com.tencent.mtt.base.resource.ResourceUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A details window of one page: a header name, "label: value" rows and a row of buttons under
 * them. A subclass fills it in refreshContent (beginInfoItems/addInfoItem, beginButtons/addButton);
 * a button click goes to the subclass when it is a View.OnClickListener, with the id it was added
 * under.
 */
public abstract class DetailPage extends FunctionWindow {
	/** The window frame this page is shown in (set when the window is opened). */
	protected FunctionWindowHost functionWindow;
	protected final ScrollView rootView;
	protected final TextView headerView;
	protected final LinearLayout infoLayout;
	protected final LinearLayout buttonLayout;
	private final ArrayList<Button> buttons = new ArrayList<Button>();
	private final Context pageContext;
	private final FunctionWindowConfig.PageParams pageParams = new FunctionWindowConfig.PageParams();

	public DetailPage(Context context, FunctionWindowParams params) {
		pageContext = context;
		rootView = new ScrollView(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		headerView = new TextView(context);
		headerView.setTextSize(18);
		content.addView(headerView);
		infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setPadding(0, pad / 2, 0, pad / 2);
		content.addView(infoLayout);
		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		content.addView(buttonLayout);
		rootView.addView(content);
		setFirstPageParams(pageParams);
		addPage(rootView);
	}

	@Override
	public void attach(FunctionWindowHost host) {
		functionWindow = host;
		super.attach(host);
	}

	public void setTitleText(String title) {
		pageParams.title = title;
		if (functionWindow != null) {
			functionWindow.setTitle(title);
		}
	}

	/** Fills the header, the rows and the buttons from the page's state. */
	public abstract void refreshContent();

	public void setHeaderName(String name) {
		headerView.setText(name);
	}

	public void beginInfoItems() {
		infoLayout.removeAllViews();
	}

	public void addInfoItem(int labelId, String value) {
		TextView row = new TextView(pageContext);
		row.setText(ResourceUtils.getString(labelId) + ": " + (value == null ? "" : value));
		infoLayout.addView(row);
	}

	public String formatDate(long time) {
		return time <= 0 ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
	}

	public void beginButtons() {
		buttonLayout.removeAllViews();
		buttons.clear();
	}

	public void addButton(int textId, int id) {
		Button button = new Button(pageContext);
		button.setId(id);
		button.setText(ResourceUtils.getString(textId));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DetailPage.this instanceof View.OnClickListener) {
					((View.OnClickListener) DetailPage.this).onClick(v);
				}
			}
		});
		buttons.add(button);
		buttonLayout.addView(button);
	}

	/** Every button enabled; a subclass disables the ones that do not apply. */
	public void refreshButtons() {
		for (Button b : buttons) {
			b.setEnabled(true);
		}
	}

	public void setButtonEnabled(String text, boolean enabled) {
		for (Button b : buttons) {
			if (TextUtils.equals(b.getText(), text)) {
				b.setEnabled(enabled);
			}
		}
	}
}
