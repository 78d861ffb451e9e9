/*
 * Wraps a raw byte array so it can cross a Binder as a Parcelable, stored as one byte-array entry
 * in the parcel.
 */
package com.tencent.common.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushResponse implements Parcelable {	
	public static final Parcelable.Creator<PushResponse> CREATOR = new Parcelable.Creator<PushResponse>() {

		@Override
		public PushResponse createFromParcel(Parcel source) {
			return new PushResponse(source);
		}

		@Override
		public PushResponse[] newArray(int size) {
			return new PushResponse[size];
		}
	};
	
	public byte[] data;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(this.data);
	}

	public void readFromParcel(Parcel source) {
		// createByteArray reads what writeByteArray wrote, including a null array, so null data
		// survives the round trip.
		this.data = source.createByteArray();
	}

	/**
	 * Used by CREATOR to rebuild a response on the receiving side.
	 */
	public PushResponse(Parcel source) {
		readFromParcel(source);
	}
	
	public PushResponse(byte[] data) {
		this.data = data;
	}
}
