/*
 * Gives IMttArchiver views of ZIP files. createArchiver splits a path at its first ':' into an
 * archive file and an entry name. ZipArchive opens one ZipFile lazily and keeps it, and each
 * ZipEntryArchiver goes back through its archive's openFile for every lookup instead of holding a
 * ZipFile of its own. Failures show up as code 1 from openFile, a null entry, or an IOException
 * from openStream.
 */
package com.tencent.mtt.external.archiver;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Opens ZIP archives, and entries of them named "archive-path:entry-name". */
public class ArchiverFactory {
	/** The archive or entry of the path, or null when it names no ZIP file. */
	public static IMttArchiver createArchiver(Context context, String path) {
		if (path == null)
			return null;
		// "/data/a.zip:dir/b.txt" gives archive "/data/a.zip" and entry "dir/b.txt". Only the
		// archive's existence as a file is checked here; the entry is not.
		int colon = path.indexOf(':');
		if (colon >= 0) {
			ZipArchive archive = new ZipArchive(new File(path.substring(0, colon)));
			return archive.file.isFile() ? new ZipEntryArchiver(archive, path.substring(colon + 1)) : null;
		}
		File file = new File(path);
		return file.isFile() ? new ZipArchive(file) : null;
	}

	static class ZipArchive implements IMttArchiver {
		final File file;
		ZipFile zip;

		ZipArchive(File file) {
			this.file = file;
		}

		/**
		 * Synchronized so concurrent callers open the ZipFile once. A failed open leaves zip null,
		 * so the next call tries again.
		 */
		@Override
		public synchronized int openFile() {
			if (zip == null) {
				try {
					zip = new ZipFile(file);
				} catch (IOException e) {
					return 1;
				}
			}
			return OPEN_OK;
		}

		@Override
		public IMttArchiver getParent() {
			return this;
		}

		@Override
		public List<IMttArchiver> childrens() {
			ArrayList<IMttArchiver> list = new ArrayList<IMttArchiver>();
			// An archive that cannot be opened has no children; nothing is thrown.
			if (openFile() == OPEN_OK) {
				Enumeration<? extends ZipEntry> e = zip.entries();
				while (e.hasMoreElements())
					list.add(new ZipEntryArchiver(this, e.nextElement().getName()));
			}
			return list;
		}

		@Override
		public boolean isEncrypted() {
			return false;
		}

		@Override
		public boolean isDirectory() {
			return false;
		}

		@Override
		public long size() {
			return file.length();
		}

		@Override
		public String getShortName() {
			return file.getName();
		}

		@Override
		public String getPath() {
			return file.getAbsolutePath();
		}

		@Override
		public InputStream openStream() throws IOException {
			return new FileInputStream(file);
		}
	}

	static class ZipEntryArchiver implements IMttArchiver {
		final ZipArchive archive;
		final String name;

		ZipEntryArchiver(ZipArchive archive, String name) {
			this.archive = archive;
			this.name = name;
		}

		ZipEntry entry() {
			// Null both when the archive will not open and when it has no entry of this name.
			return archive.openFile() == OPEN_OK ? archive.zip.getEntry(name) : null;
		}

		@Override
		public int openFile() {
			return archive.openFile() == OPEN_OK && entry() != null ? OPEN_OK : 1;
		}

		@Override
		public IMttArchiver getParent() {
			return archive;
		}

		@Override
		public List<IMttArchiver> childrens() {
			return new ArrayList<IMttArchiver>();
		}

		/** An entry that cannot be read (java.util.zip refuses encrypted entries) counts as encrypted. */
		@Override
		public boolean isEncrypted() {
			// Opening and closing a stream is the probe. A missing entry also throws IOException,
			// so it too reports true.
			try {
				openStream().close();
				return false;
			} catch (IOException e) {
				return true;
			}
		}

		@Override
		public boolean isDirectory() {
			ZipEntry e = entry();
			return e != null && e.isDirectory();
		}

		@Override
		public long size() {
			ZipEntry e = entry();
			return e == null ? 0 : e.getSize();
		}

		@Override
		public String getShortName() {
			// Drops one trailing slash, so a folder entry "a/b/" is named "b", and "c.txt" with no
			// folder stays "c.txt".
			String n = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
			return n.substring(n.lastIndexOf('/') + 1);
		}

		@Override
		public String getPath() {
			return archive.getPath() + ":" + name;
		}

		@Override
		public InputStream openStream() throws IOException {
			ZipEntry e = entry();
			if (e == null)
				throw new IOException("no entry " + name);
			return archive.zip.getInputStream(e);
		}
	}
}
