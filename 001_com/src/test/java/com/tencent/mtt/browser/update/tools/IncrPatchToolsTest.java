package com.tencent.mtt.browser.update.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/** The checks of the incremental update: md5 of the patched file, and no patch without the patcher. */
public class IncrPatchToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void md5AndMissingPatcher() throws Exception {
		File f = tmp.newFile("qar2");
		FileOutputStream out = new FileOutputStream(f);
		out.write("abc".getBytes("UTF-8"));
		out.close();
		IncrPatchTools tools = new IncrPatchTools();
		assertTrue(tools.checkMd5(f.getPath(), "900150983CD24FB0D6963F7D28E17F72"));
		assertFalse(tools.checkMd5(f.getPath(), "00000000000000000000000000000000"));
		assertEquals(IncrPatchTools.ERR_MD5, tools.errorCode);

		// no native patcher on this machine: the update must fall back to the full package
		assertTrue(BSPatch.unavailable);
		assertFalse(tools.applyPatch(f.getPath(), tmp.getRoot() + "/out", f.getPath()));
		assertEquals(IncrPatchTools.ERR_PATCH, tools.errorCode);

		File apk = new File(tmp.getRoot(), "out.apk");
		assertTrue(tools.compress(apk.getPath(), f.getPath()));
		assertEquals(3, apk.length());
	}
}
