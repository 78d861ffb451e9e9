/*
 * Custom-drawn bar of fixed-size word tiles: left words first, then right words, in one row
 * starting at x=0 and centred vertically. Each tile draws its background bitmap through
 * BitmapMasker and then its word, centred horizontally using a width measured by StringUtils.
 * Widths are cached per word string; onLayout fills the cache for the current words and
 * getWordWidth fills it on demand while drawing.
 */
package com.tencent.mtt.search.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.external.search.resource.ids.ColorIds;
import com.tencent.mtt.external.search.resource.ids.DimenIds;
import com.tencent.mtt.external.search.resource.ids.DrawableIds;

import java.util.ArrayList;
import java.util.HashMap;

public class WordBarView extends View {

	private ArrayList<String> leftWords  = new ArrayList<String>();
	private ArrayList<String> rightWords = new ArrayList<String>();
	/**
	 * Text width per word string at textSize, shared by left and right words; entries remain after
	 * the words change.
	 */
	private HashMap<String, Integer> widthCache = new HashMap<String, Integer>();
	
	/**
	 * Kept equal to the list sizes by the setters and used as the number of tiles drawn.
	 */
	private int leftCount = 0;
	private int rightCount = 0;
	
	private int textSize 		= ResourceUtils.getDimen(DimenIds.wordBarTextSize);
	private int itemHeight 		= ResourceUtils.getDimen(DimenIds.wordBarItemSize);
	/**
	 * Tiles are square, since width and height read the same dimension.
	 */
	private int itemWidth 		= ResourceUtils.getDimen(DimenIds.wordBarItemSize);
	private int itemGap			= ResourceUtils.getDimen(DimenIds.wordBarItemGap);
	
	private int leftColor		= ResourceUtils.getColor(ColorIds.wordBarColor);
	private int rightColor		= leftColor;
	private int baseline		= ResourceUtils.getDp(1);
	
	/**
	 * Reused on every draw: leftBounds holds the source rectangle within the bitmap and
	 * rightBounds the destination tile, for both sides.
	 */
	private Rect leftBounds  		= new Rect();
	private Rect rightBounds 		= new Rect();
	
    protected Paint paint = new Paint();

	private Bitmap leftBackground;
	private Bitmap rightBackground;
	
	public WordBarView(Context context) {
		super(context);
		leftBackground = ResourceUtils.getBitmap(DrawableIds.wordBarLeftBackground);
		rightBackground = ResourceUtils.getBitmap(DrawableIds.wordBarRightBackground);
	}

	/**
	 * Replaces the left words; null or empty input leaves none. It does not request a redraw
	 * itself.
	 */
	public void setLeftWords(String[] words) {
		
		leftWords.clear();
		leftCount = 0;
			
		if(words != null && words.length > 0) {
			for(String word : words) {
				leftWords.add(word);
			}
			leftCount = leftWords.size();
		}
	}
	
	public void setRightWords(String[] words) {
		
		rightWords.clear();
		rightCount = 0;
			
		if(words != null && words.length > 0) {
			for(String word : words) {
				rightWords.add(word);
			}
			rightCount = rightWords.size();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Tiles are centred in the view: with height 100 and itemHeight 60, heightCentral is 20.
		// The text top adds half the leftover tile space plus one dp, e.g. textSize 30 gives 20 +
		// 15 + baseline.
		final int heightCentral = (getHeight() - itemHeight) / 2;
		final int itemTextTop = heightCentral + (itemHeight - textSize) / 2 + baseline;
		
		int count = 0;
		int xPos = 0;
		int leftSize = leftWords.size();
		int rightSize = rightWords.size();

		paint.setTextSize(textSize);
        
		paint.setColor(leftColor);
		count = leftCount;
		
		for(int i = 0; i < count; i++) {
			if(leftBackground!=null){
				leftBounds.set(0, 0, leftBackground.getWidth(), leftBackground.getHeight());
				
				rightBounds.set(xPos, heightCentral, xPos + itemWidth, heightCentral + itemHeight);
				BitmapMasker.draw(canvas, paint, leftBounds, rightBounds, leftBackground);
			}

			if(i < leftSize){
				final String word = leftWords.get(i);
				int wordWidth = getWordWidth(word);
				// Centres the word in its tile; a word wider than the tile gets a negative offset
				// and overflows both sides equally.
				int wordLeft = xPos + (itemWidth - wordWidth) / 2;
				// The drawn text size comes from a separate dimension; textSize is used for
				// measuring.
				final float itemTextSize = ResourceUtils.getTextSize(DimenIds.wordBarItemTextSize);
				BitmapMasker.drawText(canvas, paint, wordLeft, itemTextTop, itemTextSize, word);

			}
			
			// Advances to the next tile. The right side continues where the left ended, so with 3
			// left words, item width 60 and gap 10 the first right tile starts at 210.
			xPos += itemWidth + itemGap; 
		}
		
		paint.setColor(rightColor);
		count = rightCount;
		
		for(int i = 0; i < count; i++) {
			
			if(rightBackground!=null){
				leftBounds.set(0, 0, rightBackground.getWidth(), rightBackground.getHeight());
				
				rightBounds.set(xPos, heightCentral, xPos + itemWidth, heightCentral + itemHeight);
				BitmapMasker.draw(canvas, paint, leftBounds, rightBounds, rightBackground);
			}
			
			if(i < rightSize){
				final String word = rightWords.get(i);
				int wordWidth = getWordWidth(word);
				int wordLeft = xPos + (itemWidth - wordWidth) / 2;
				final float itemTextSize = ResourceUtils.getTextSize(DimenIds.wordBarItemTextSize);
				BitmapMasker.drawText(canvas, paint, wordLeft, itemTextTop, itemTextSize, word);
			}
			
			xPos += itemWidth + itemGap; 
		}
	}

	/**
	 * Measures on a cache miss and stores the result, so repeated draws of the same word reuse one
	 * measurement.
	 */
	private int getWordWidth(String word) {
		Integer width = widthCache.get(word);
		if (width == null) {
			width = StringUtils.getStringWidth(word, textSize);
			widthCache.put(word, width);
		}
		return width;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// 计算每个词的文字宽度
		for(String word : leftWords) {
			// Recomputes widths on every layout pass, overwriting cached values for the current
			// words.
			int wordWidth = StringUtils.getStringWidth(word, textSize);
			widthCache.put(word, wordWidth);
		}
		for(String word : rightWords) {
			int wordWidth = StringUtils.getStringWidth(word, textSize);
			widthCache.put(word, wordWidth);
		}
		
	}
}
