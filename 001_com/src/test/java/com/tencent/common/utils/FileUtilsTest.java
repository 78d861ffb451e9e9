/*
 * Exercises FileUtils in a TemporaryFolder that JUnit removes after each test: saving and reading
 * bytes, finding a free file name, parsing names and extensions from a url, and deleting a folder
 * with its contents.
 */
package com.tencent.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedBytesReadBackWithTheCountAsPosition() throws Exception {
		// createDir makes the nested a/b folders in one call.
		File f = new File(FileUtils.createDir(tmp.getRoot(), "a/b"), "data.bin");
		assertTrue(FileUtils.save(f, "hello world".getBytes("UTF-8")));

		ByteBuffer all = FileUtils.read(f);
		// The buffer's position is the number of bytes read: 11 for "hello world".
		assertEquals(11, all.position());
		// Reads from offset 6 asking for 100 bytes; only the 5 bytes of "world" remain.
		ByteBuffer tail = FileUtils.read(f.getAbsolutePath(), 6, 100);
		assertEquals("world", new String(tail.array(), 0, tail.position(), "UTF-8"));
		assertNull(FileUtils.read(new File(tmp.getRoot(), "missing")));
	}

	@Test
	public void takenNamesGetTheFirstFreeNumber() throws Exception {
		File dir = tmp.getRoot();
		assertEquals("a.txt", FileUtils.renameFileIfExist(dir.getPath(), "a.txt"));
		new File(dir, "a.txt").createNewFile();
		new File(dir, "a(1).txt").createNewFile();
		// a.txt and a(1).txt are taken, so the first free name is a(2).txt.
		assertEquals("a(2).txt", FileUtils.renameFileIfExist(dir.getPath(), "a.txt"));
		// The (n) suffix and letter case are ignored when comparing names.
		assertTrue(FileUtils.isSameFileName("a(2).txt", "A.txt"));
		assertFalse(FileUtils.isSameFileName("a(2).txt", "b.txt"));
		// The extension is lower-cased and the query dropped; getFileName keeps the case.
		assertEquals("apk", FileUtils.getFileExt("http://h.com/x/App.APK?v=1"));
		assertEquals("App.APK", FileUtils.getFileName("http://h.com/x/App.APK?v=1"));
	}

	/**
	 * Passes only if the second delete, on the folder already removed, throws
	 * FileNotFoundException.
	 */
	@Test(expected = FileNotFoundException.class)
	public void deletingAFolderRemovesItsContentAndAMissingOneThrows() throws Exception {
		File dir = FileUtils.createDir(tmp.getRoot(), "d");
		FileUtils.save(new File(FileUtils.createDir(dir, "sub"), "x"), new byte[] { 1 });
		FileUtils.delete(dir);
		assertFalse(dir.exists());
		// The root is empty, so the sub folder and its file went too.
		assertTrue(Arrays.asList(tmp.getRoot().list()).isEmpty());
		FileUtils.delete(dir);
	}
}
