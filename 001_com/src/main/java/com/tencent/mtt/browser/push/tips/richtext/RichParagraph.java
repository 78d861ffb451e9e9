package com.tencent.mtt.browser.push.tips.richtext;

/** A line of a tip (tag p): "sp" indents it by that many spaces, "ep" gives its star count. */
public class RichParagraph extends RichNode {
}
