/*
 * Stand-in for the JCE/TAF codec (com.taf): the base of every tag-length-value struct.
 * Written for this project from the open Tars/JCE wire format description.
 */
package com.taf;

import java.io.Serializable;

public abstract class JceStruct implements Serializable {

	public static final byte BYTE = 0;
	public static final byte SHORT = 1;
	public static final byte INT = 2;
	public static final byte LONG = 3;
	public static final byte FLOAT = 4;
	public static final byte DOUBLE = 5;
	public static final byte STRING1 = 6;
	public static final byte STRING4 = 7;
	public static final byte MAP = 8;
	public static final byte LIST = 9;
	public static final byte STRUCT_BEGIN = 10;
	public static final byte STRUCT_END = 11;
	public static final byte ZERO_TAG = 12;
	public static final byte SIMPLE_LIST = 13;

	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);

	/** A fresh instance of the same class, used as the target when a field of this type is read. */
	public JceStruct newInit() {
		try {
			return getClass().newInstance();
		} catch (Exception e) {
			throw new JceDecodeException("cannot create " + getClass().getName() + ": " + e);
		}
	}

	public byte[] toByteArray() {
		return toByteArray("UTF-8");
	}

	public byte[] toByteArray(String encoding) {
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding(encoding);
		writeTo(os);
		return os.toByteArray();
	}
}
