package com.tencent.mtt.browser.db.pub;

/** A feeds channel as the channel editor lists it: whether it is added, and whether it is new. */
public class ChannelBean
{
	public String id;
	public String title;
	public boolean isAdded;
	public boolean isNew;
}
