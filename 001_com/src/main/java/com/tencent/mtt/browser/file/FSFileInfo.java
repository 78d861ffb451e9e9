/*
 * Carries one file entry through a Parcel. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order and with the same types. Otherwise every field read after the
 * first mismatch comes out wrong.
 */
package com.tencent.mtt.browser.file;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** One file or folder of the file system, as the file pages and the image viewer list it. */
public class FSFileInfo implements Parcelable
{
	public String fileName;
	public String filePath;
	public long fileSize;
	public long modifiedDate;
	public boolean isDir;
	public byte fileType;
	public String url;
	public String apkVersionName;
	public Bundle extras;

	public FSFileInfo() {
	}

	protected FSFileInfo(Parcel in) {
		fileName = in.readString();
		filePath = in.readString();
		fileSize = in.readLong();
		modifiedDate = in.readLong();
		// The boolean is written as an int (1 or 0), and any non-zero value reads back as true.
		isDir = in.readInt() != 0;
		fileType = in.readByte();
		url = in.readString();
		apkVersionName = in.readString();
		// The bundle's values are unpacked with this class's class loader.
		extras = in.readBundle(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(fileName);
		out.writeString(filePath);
		out.writeLong(fileSize);
		out.writeLong(modifiedDate);
		out.writeInt(isDir ? 1 : 0);
		out.writeByte(fileType);
		out.writeString(url);
		out.writeString(apkVersionName);
		out.writeBundle(extras);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel readers look up CREATOR to rebuild entries and arrays of entries.
	 */
	public static final Creator<FSFileInfo> CREATOR = new Creator<FSFileInfo>() {
		@Override
		public FSFileInfo createFromParcel(Parcel in) {
			return new FSFileInfo(in);
		}

		@Override
		public FSFileInfo[] newArray(int size) {
			return new FSFileInfo[size];
		}
	};
}
