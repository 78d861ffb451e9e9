package com.tencent.mtt.external.reader.dex.inhost;

import java.util.ArrayList;

/** What the host hands to the reader part beside the launch extras. */
public class ReaderConfig
{
	/** The image paths or urls an image list (reader type 9) shows. */
	public static ArrayList<String> imageList = null;
}
