package com.tencent.mtt.external.archiver;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * An archive file or one entry of it. An entry's path is the archive's path, ':' and the entry's
 * name in the archive.
 */
public interface IMttArchiver {
	/** openFile's result when the archive could be read. */
	int OPEN_OK = 8;

	/** Opens the archive (of an entry: its archive); OPEN_OK or an error code. */
	int openFile();

	/** The archive of an entry; an archive is its own parent. */
	IMttArchiver getParent();

	/** The entries of an opened archive, each an IMttArchiver. */
	List<IMttArchiver> childrens();

	boolean isEncrypted();

	boolean isDirectory();

	/** Uncompressed size of an entry, file size of an archive. */
	long size();

	/** The name without folders. */
	String getShortName();

	String getPath();

	/** The uncompressed bytes of an entry. */
	InputStream openStream() throws IOException;
}
