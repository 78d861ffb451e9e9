/*
 * Horizontal row of small outlined text labels built from plain strings or SmartBox_Label records.
 * setLabels and setSingleLabel turn their input into parallel arrays of texts and color resource
 * ids, and setLabelsWithColors rebuilds the row from those arrays. The color ids are kept so
 * switchSkin can redraw each label's outline with the color resolved for the new skin.
 */
package com.tencent.mtt.search.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.search.resource.ids.ColorIds;
import com.tencent.mtt.external.search.resource.ids.DimenIds;
import com.tencent.mtt.search.network.MTT.SmartBox_Label;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;

public class LabelGroupView extends QBLinearLayout {

	private int textSize = ResourceUtils.getDimen(DimenIds.labelTextSize);
	private int itemMargin = ResourceUtils.getDimen(DimenIds.labelMargin);
	private int cornerRadius = ResourceUtils.getDimen(DimenIds.labelCornerRadius);
	private int innerPadding = ResourceUtils.getDimen(DimenIds.A);
	
	/**
	 * Color resource ids, not resolved colors, at the same indexes as labelViews.
	 */
	private int[] colors = null;
	
	private SimpleImageTextView[] labelViews = null;
	
	public LabelGroupView(Context context) {
		super(context);
		
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Maps a label type code to a color resource id. Codes not listed, such as 0, 6, 7, 21 or
	 * anything above 29, fall back to ColorIds.h, the same id setSingleLabel uses.
	 */
	private static int getLabelColor(int type) {
		int colorId;
		switch(type) {
		case 1:
			colorId = ColorIds.s;
			break;
		case 2:
			colorId = ColorIds.t;
			break;
		case 3:
			colorId = ColorIds.u;
			break;
		case 4:
			colorId = ColorIds.v;
			break;
		case 5:
			colorId = ColorIds.w;
			break;
		case 8:
			colorId = ColorIds.x;
			break;
		case 9:
			colorId = ColorIds.y;
			break;
		case 10:
			colorId = ColorIds.z;
			break;
		case 11:
			colorId = ColorIds.A;
			break;
		case 12:
			colorId = ColorIds.B;
			break;
		case 13:
			colorId = ColorIds.C;
			break;
		case 14:
			colorId = ColorIds.D;
			break;
		case 15:
			colorId = ColorIds.E;
			break;
		case 16:
			colorId = ColorIds.F;
			break;
		case 17:
			colorId = ColorIds.G;
			break;
		case 18:
			colorId = ColorIds.H;
			break;
		case 19:
			colorId = ColorIds.I;
			break;
		case 20:
			colorId = ColorIds.J;
			break;
		case 22:
			colorId = ColorIds.K;
			break;
		case 23:
			colorId = ColorIds.L;
			break;
		case 25:
			colorId = ColorIds.M;
			break;
		case 26:
			colorId = ColorIds.N;
			break;
		case 27:
			colorId = ColorIds.O;
			break;
		case 28:
			colorId = ColorIds.P;
			break;
		case 29:
			colorId = ColorIds.Q;
			break;
		default:
			colorId = ColorIds.h;
			break;
		}
		return colorId;
	}
	
	/**
	 * Creates one label and appends it to this row, so labels appear left to right in call order.
	 */
	private SimpleImageTextView createLabelView(String label, int color) {
		SimpleImageTextView labelView = new SimpleImageTextView(getContext());
		labelView.setTextColor(color);
		labelView.setTextSize(textSize);
		
		// Height is fixed by a dimension, width wraps the text, and each label is offset from the
		// previous one by itemMargin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ResourceUtils.getDimen(DimenIds.u));
		lp.leftMargin = itemMargin;
		lp.gravity = Gravity.CENTER_VERTICAL;
		
		labelView.setSingleLine(true);
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		labelView.setPadding(innerPadding, 0, innerPadding, 0);

		// The background is a rounded outline: a 2-pixel stroke in the label's text color, with
		// the drawable alpha set to 60 out of 255.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(cornerRadius);
		drawable.setAlpha(60);
		drawable.setStroke(2, color);

		labelView.setBackgroundDrawable(drawable);
		
		labelView.setText(label);
		addView(labelView, lp);
		
		return labelView;
	}
	
	/**
	 * A null or empty label leaves the row empty.
	 */
	public void setSingleLabel(String label) {
		setLabelsWithColors(null, null);
		
		if(!TextUtils.isEmpty(label)) {
			final String[] texts = {label};
			final int[] colorIds = {ColorIds.h};
			setLabelsWithColors(texts, colorIds);
		}
	}
	
	/**
	 * A null or empty list clears the row; otherwise each label's text and mapped color id are
	 * copied into parallel arrays at the same index.
	 */
	public void setLabels(ArrayList<SmartBox_Label> labels) {
		setLabelsWithColors(null, null);
		
		if(labels != null && labels.size() > 0) {
			final int size = labels.size();
			String[] texts = new String[size];
			int[] colorIds = new int[size];
			
			for(int i = 0; i < size; ++i) {
				SmartBox_Label label = labels.get(i);
				texts[i] = label.text;
				colorIds[i] = getLabelColor(label.type);
			}
			
			setLabelsWithColors(texts, colorIds);
		}
	}
	
	/**
	 * Always clears the row first, so null labels simply empty it. colors must be at least as long
	 * as labels, because each label reads the id at its own index.
	 */
	public void setLabelsWithColors(String[] labels, int[] colors) {
		this.colors = null;
		labelViews = null;
		
		removeAllViews();
		
		if(labels != null) {
			this.colors = colors;
			final int size = labels.length;
			labelViews = new SimpleImageTextView[size];
			for(int i = 0; i < size; ++i) {
				// Ids are resolved to colors here; the ids themselves are kept for skin changes.
				SimpleImageTextView labelView = createLabelView(labels[i], ResourceUtils.getColor(this.colors[i]));
				labelViews[i] = labelView;
			}
		}
	}
	
	@Override
	public void switchSkin() {
		final int size = labelViews == null ? 0 : labelViews.length;
		for(int i = 0; i < size; ++i) {
			SimpleImageTextView labelView = labelViews[i];
			if(labelView != null){
				GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(cornerRadius);
				drawable.setAlpha(60);
				drawable.setStroke(2, ResourceUtils.getColor(colors[i]));
				labelView.setBackgroundDrawable(drawable);
			}
		}
		
		super.switchSkin();
	}
}
