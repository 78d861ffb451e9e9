package com.tencent.mtt.browser.setting.skin;

import com.tencent.mtt.base.skin.Skin;

/** The skin that has just been switched to, with its type and name. */
public class SkinChangeEvent
{
	private final Skin newSkin;
	private final int type;
	private final String name;

	public SkinChangeEvent(Skin newSkin, int type, String name)
	{
		this.newSkin = newSkin;
		this.type = type;
		this.name = name;
	}

	public Skin getNewSkin()
	{
		return newSkin;
	}

	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}
}
