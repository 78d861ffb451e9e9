package com.tencent.mtt.browser.push.tips.richtext;

/** A rating (tag s) whose text is the number of stars to draw. */
public class RichStar extends RichNode {
}
