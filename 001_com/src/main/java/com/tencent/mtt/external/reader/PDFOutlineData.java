package com.tencent.mtt.external.reader;

/** One entry of a PDF's outline: its title, the 0-based page it points to and its depth. */
public class PDFOutlineData
{
	public String title;
	public int page;
	public int level;

	public PDFOutlineData(String title, int page, int level)
	{
		this.title = title;
		this.page = page;
		this.level = level;
	}
}
