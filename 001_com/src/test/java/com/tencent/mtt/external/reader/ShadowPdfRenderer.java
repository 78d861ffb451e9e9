package com.tencent.mtt.external.reader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the device's PDF renderer (native pdfium, which Robolectric lacks: PdfRenderer's
 * constructor calls PdfProcessor.create, whose PdfDocumentProxy.createFromFd is native). It counts
 * the page objects of the file and draws each page as a blank sheet.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
	static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

	@RealObject
	PdfRenderer real;
	int pageCount;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		FileInputStream in = new FileInputStream(input.getFileDescriptor());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		String text = out.toString("ISO-8859-1");
		if (!text.startsWith("%PDF-"))
			throw new IOException("not a PDF file");
		Matcher m = PAGE.matcher(text);
		while (m.find())
			pageCount++;
	}

	@Implementation
	protected int getPageCount() {
		return pageCount;
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {real, index});
	}

	@Implementation
	protected void close() {
	}

	/** A page the size of a letter sheet; rendering leaves the bitmap as it is. */
	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {
		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
		}

		@Implementation
		protected int getWidth() {
			return 612;
		}

		@Implementation
		protected int getHeight() {
			return 792;
		}

		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
		}

		@Implementation
		protected void close() {
		}
	}
}
