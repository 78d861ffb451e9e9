/*
 * Stand-in for the JCE/TAF codec (com.taf): reads values written by JceOutputStream in the JCE
 * tag-length-value format. Fields are looked up by tag in ascending order; unknown fields are
 * skipped, so a reader of an older or newer struct still reads the fields it knows. Containers
 * and structs are read after a prototype (a map or list holding one sample entry, a struct
 * instance). Written for this project from the open format description.
 */
package com.taf;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
	private ByteBuffer bs;
	protected String sServerEncoding = "UTF-8";

	/** The tag and type of one head, as read by readHead. */
	public static class HeadData {
		public byte type;
		public int tag;
	}

	public JceInputStream() {
	}

	public JceInputStream(ByteBuffer bs) {
		this.bs = bs;
	}

	public JceInputStream(byte[] bs) {
		this.bs = ByteBuffer.wrap(bs);
	}

	public JceInputStream(byte[] bs, int pos) {
		this.bs = ByteBuffer.wrap(bs);
		this.bs.position(pos);
	}

	public void wrap(byte[] b) {
		bs = ByteBuffer.wrap(b);
	}

	public int setServerEncoding(String encoding) {
		sServerEncoding = encoding;
		return 0;
	}

	public static int readHead(HeadData hd, ByteBuffer bb) {
		byte b = bb.get();
		hd.type = (byte) (b & 0x0F);
		hd.tag = (b & 0xF0) >> 4;
		if (hd.tag == 15) {
			hd.tag = bb.get() & 0xFF;
			return 2;
		}
		return 1;
	}

	public void readHead(HeadData hd) {
		readHead(hd, bs);
	}

	private int peakHead(HeadData hd) {
		return readHead(hd, bs.duplicate());
	}

	private void skip(int len) {
		bs.position(bs.position() + len);
	}

	/** Moves to the head of the field with this tag; false (staying put) if the struct has none. */
	public boolean skipToTag(int tag) {
		// In this stub, a field cut off by the end of the buffer throws JceDecodeException. The
		// JCE/Tars library's skipToTag instead catches the underflow and reports the tag as
		// absent, so an optional read returns its default.
		try {
			HeadData hd = new HeadData();
			while (bs.hasRemaining()) {
				int len = peakHead(hd);
				if (hd.type == JceStruct.STRUCT_END || hd.tag > tag) {
					return false;
				}
				if (hd.tag == tag) {
					return true;
				}
				skip(len);
				skipField(hd.type);
			}
		} catch (BufferUnderflowException e) {
			throw new JceDecodeException("buffer ended while looking for tag " + tag);
		}
		return false;
	}

	public void skipToStructEnd() {
		HeadData hd = new HeadData();
		do {
			readHead(hd);
			skipField(hd.type);
		} while (hd.type != JceStruct.STRUCT_END);
	}

	private void skipField() {
		HeadData hd = new HeadData();
		readHead(hd);
		skipField(hd.type);
	}

	private void skipField(byte type) {
		switch (type) {
		case JceStruct.BYTE:
			skip(1);
			break;
		case JceStruct.SHORT:
			skip(2);
			break;
		case JceStruct.INT:
		case JceStruct.FLOAT:
			skip(4);
			break;
		case JceStruct.LONG:
		case JceStruct.DOUBLE:
			skip(8);
			break;
		case JceStruct.STRING1:
			skip(bs.get() & 0xFF);
			break;
		case JceStruct.STRING4:
			skip(bs.getInt());
			break;
		case JceStruct.MAP: {
			int size = read(0, 0, true);
			for (int i = 0; i < size * 2; i++) {
				skipField();
			}
			break;
		}
		case JceStruct.LIST: {
			int size = read(0, 0, true);
			for (int i = 0; i < size; i++) {
				skipField();
			}
			break;
		}
		case JceStruct.SIMPLE_LIST: {
			HeadData hd = new HeadData();
			readHead(hd);
			if (hd.type != JceStruct.BYTE) {
				throw new JceDecodeException("simple list of type " + hd.type);
			}
			skip(read(0, 0, true));
			break;
		}
		case JceStruct.STRUCT_BEGIN:
			skipToStructEnd();
			break;
		case JceStruct.STRUCT_END:
		case JceStruct.ZERO_TAG:
			break;
		default:
			throw new JceDecodeException("invalid type " + type);
		}
	}

	/** Consumes the head of the field with this tag; false if the field is absent and not required. */
	private HeadData field(int tag, boolean isRequire) {
		if (!skipToTag(tag)) {
			if (isRequire) {
				throw new JceDecodeException("require field not exist, tag " + tag);
			}
			return null;
		}
		HeadData hd = new HeadData();
		readHead(hd);
		return hd;
	}

	private static JceDecodeException mismatch(HeadData hd) {
		return new JceDecodeException("type mismatch at tag " + hd.tag + ": " + hd.type);
	}

	public boolean read(boolean b, int tag, boolean isRequire) {
		return read((byte) (b ? 1 : 0), tag, isRequire) != 0;
	}

	public byte read(byte c, int tag, boolean isRequire) {
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return c;
		}
		if (hd.type == JceStruct.ZERO_TAG) {
			return 0;
		}
		if (hd.type == JceStruct.BYTE) {
			return bs.get();
		}
		throw mismatch(hd);
	}

	public short read(short n, int tag, boolean isRequire) {
		return (short) readInteger(n, tag, isRequire, JceStruct.SHORT);
	}

	public int read(int n, int tag, boolean isRequire) {
		return (int) readInteger(n, tag, isRequire, JceStruct.INT);
	}

	public long read(long n, int tag, boolean isRequire) {
		return readInteger(n, tag, isRequire, JceStruct.LONG);
	}

	private long readInteger(long n, int tag, boolean isRequire, byte widest) {
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return n;
		}
		if (hd.type > widest && hd.type != JceStruct.ZERO_TAG) {
			throw mismatch(hd);
		}
		switch (hd.type) {
		case JceStruct.ZERO_TAG:
			return 0;
		case JceStruct.BYTE:
			return bs.get();
		case JceStruct.SHORT:
			return bs.getShort();
		case JceStruct.INT:
			return bs.getInt();
		case JceStruct.LONG:
			return bs.getLong();
		default:
			throw mismatch(hd);
		}
	}

	public float read(float n, int tag, boolean isRequire) {
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return n;
		}
		if (hd.type == JceStruct.ZERO_TAG) {
			return 0;
		}
		if (hd.type == JceStruct.FLOAT) {
			return bs.getFloat();
		}
		throw mismatch(hd);
	}

	public double read(double n, int tag, boolean isRequire) {
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return n;
		}
		switch (hd.type) {
		case JceStruct.ZERO_TAG:
			return 0;
		case JceStruct.FLOAT:
			return bs.getFloat();
		case JceStruct.DOUBLE:
			return bs.getDouble();
		default:
			throw mismatch(hd);
		}
	}

	public String readString(int tag, boolean isRequire) {
		return read((String) null, tag, isRequire);
	}

	public String read(String s, int tag, boolean isRequire) {
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return s;
		}
		int len;
		if (hd.type == JceStruct.STRING1) {
			len = bs.get() & 0xFF;
		} else if (hd.type == JceStruct.STRING4) {
			len = bs.getInt();
			if (len < 0 || len > bs.remaining()) {
				throw new JceDecodeException("string too long: " + len);
			}
		} else {
			throw mismatch(hd);
		}
		byte[] b = new byte[len];
		bs.get(b);
		try {
			return new String(b, sServerEncoding);
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}

	public byte[] read(byte[] b, int tag, boolean isRequire) {
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return b;
		}
		if (hd.type == JceStruct.SIMPLE_LIST) {
			HeadData inner = new HeadData();
			readHead(inner);
			if (inner.type != JceStruct.BYTE) {
				throw mismatch(inner);
			}
			int size = readSize();
			byte[] out = new byte[size];
			bs.get(out);
			return out;
		}
		if (hd.type == JceStruct.LIST) {
			int size = readSize();
			byte[] out = new byte[size];
			for (int i = 0; i < size; i++) {
				out[i] = read(out[0], 0, true);
			}
			return out;
		}
		throw mismatch(hd);
	}

	private int readSize() {
		int size = read(0, 0, true);
		if (size < 0 || size > bs.remaining()) {
			throw new JceDecodeException("invalid size: " + size);
		}
		return size;
	}

	public JceStruct read(JceStruct o, int tag, boolean isRequire) {
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return null;
		}
		if (hd.type != JceStruct.STRUCT_BEGIN) {
			throw mismatch(hd);
		}
		JceStruct ref = o.newInit();
		ref.readFrom(this);
		skipToStructEnd();
		return ref;
	}

	public JceStruct directRead(JceStruct o, int tag, boolean isRequire) {
		return read(o, tag, isRequire);
	}

	/** Reads a map after a prototype map whose first entry gives the key and value types. */
	public <K, V> HashMap<K, V> readMap(Map<K, V> proto, int tag, boolean isRequire) {
		// In this stub an absent map gives null, and a non-empty map with an empty prototype
		// throws. The JCE/Tars library's readMap returns an empty HashMap in both cases; with an
		// empty prototype it returns before looking for the field at all.
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return null;
		}
		if (hd.type != JceStruct.MAP) {
			throw mismatch(hd);
		}
		int size = readSize();
		HashMap<K, V> out = new HashMap<K, V>();
		if (size == 0) {
			return out;
		}
		if (proto == null || proto.isEmpty()) {
			throw new JceDecodeException("map prototype has no entry");
		}
		Map.Entry<K, V> en = proto.entrySet().iterator().next();
		for (int i = 0; i < size; i++) {
			K k = read(en.getKey(), 0, true);
			V v = read(en.getValue(), 1, true);
			out.put(k, v);
		}
		return out;
	}

	/** Reads a list after a prototype list whose first element gives the element type. */
	public <T> ArrayList<T> readList(List<T> proto, int tag, boolean isRequire) {
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return null;
		}
		if (hd.type != JceStruct.LIST) {
			throw mismatch(hd);
		}
		int size = readSize();
		ArrayList<T> out = new ArrayList<T>(size);
		if (size == 0) {
			return out;
		}
		if (proto == null || proto.isEmpty()) {
			throw new JceDecodeException("list prototype has no element");
		}
		T e = proto.get(0);
		for (int i = 0; i < size; i++) {
			out.add(read(e, 0, true));
		}
		return out;
	}

	/** Reads an array (written as a list) after a prototype array whose first element gives the type. */
	public Object readArray(Object proto, int tag, boolean isRequire) {
		HeadData hd = field(tag, isRequire);
		if (hd == null) {
			return null;
		}
		if (hd.type != JceStruct.LIST) {
			throw mismatch(hd);
		}
		int size = readSize();
		Object out = Array.newInstance(proto.getClass().getComponentType(), size);
		if (size == 0) {
			return out;
		}
		if (Array.getLength(proto) == 0) {
			throw new JceDecodeException("array prototype has no element");
		}
		Object e = Array.get(proto, 0);
		for (int i = 0; i < size; i++) {
			Array.set(out, i, read(e, 0, true));
		}
		return out;
	}

	/** Reads a value of the prototype's kind: a boxed number, String, byte[], map, list, array or struct. */
	@SuppressWarnings("unchecked")
	public <T> T read(T proto, int tag, boolean isRequire) {
		Object o = proto;
		Object r;
		if (o instanceof Byte) {
			r = Byte.valueOf(read((byte) 0, tag, isRequire));
		} else if (o instanceof Boolean) {
			r = Boolean.valueOf(read(false, tag, isRequire));
		} else if (o instanceof Short) {
			r = Short.valueOf(read((short) 0, tag, isRequire));
		} else if (o instanceof Integer) {
			r = Integer.valueOf(read(0, tag, isRequire));
		} else if (o instanceof Long) {
			r = Long.valueOf(read(0L, tag, isRequire));
		} else if (o instanceof Float) {
			r = Float.valueOf(read(0f, tag, isRequire));
		} else if (o instanceof Double) {
			r = Double.valueOf(read(0d, tag, isRequire));
		} else if (o instanceof String) {
			r = read((String) null, tag, isRequire);
		} else if (o instanceof Map) {
			r = readMap((Map<Object, Object>) o, tag, isRequire);
		} else if (o instanceof List) {
			r = readList((List<Object>) o, tag, isRequire);
		} else if (o instanceof JceStruct) {
			r = read((JceStruct) o, tag, isRequire);
		} else if (o instanceof byte[]) {
			r = read((byte[]) null, tag, isRequire);
		} else if (o != null && o.getClass().isArray()) {
			r = readArray(o, tag, isRequire);
		} else {
			throw new JceDecodeException("cannot read into " + (o == null ? "null" : o.getClass().getName()));
		}
		return (T) r;
	}
}
