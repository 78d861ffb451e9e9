/*
 * Stand-in for the JCE/TAF codec (com.taf): writes values in the JCE tag-length-value format.
 * Each value starts with a head byte (tag << 4 | type; tags from 15 up take a second byte),
 * numbers take the smallest integer type that holds them (0 is a bare ZERO_TAG head), strings
 * are STRING1 (1-byte length) or STRING4 (4-byte length), maps and lists start with their size
 * as an int at tag 0, byte[] is a SIMPLE_LIST, and a nested struct sits between STRUCT_BEGIN
 * and a STRUCT_END head. Written for this project from the open format description.
 */
package com.taf;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
	private ByteBuffer bs;
	protected String sServerEncoding = "UTF-8";

	public JceOutputStream() {
		this(128);
	}

	public JceOutputStream(int capacity) {
		bs = ByteBuffer.allocate(capacity);
	}

	public JceOutputStream(ByteBuffer bs) {
		this.bs = bs;
	}

	public int setServerEncoding(String encoding) {
		sServerEncoding = encoding;
		return 0;
	}

	public ByteBuffer getByteBuffer() {
		return bs;
	}

	public byte[] toByteArray() {
		byte[] out = new byte[bs.position()];
		System.arraycopy(bs.array(), 0, out, 0, out.length);
		return out;
	}

	/** Empties the stream for reuse (the pool calls this). */
	public void reset() {
		bs.clear();
		sServerEncoding = "UTF-8";
	}

	public void reserve(int len) {
		if (bs.remaining() < len) {
			ByteBuffer n = ByteBuffer.allocate((bs.capacity() + len) * 2);
			n.put(bs.array(), 0, bs.position());
			bs = n;
		}
	}

	public void writeHead(byte type, int tag) {
		if (tag < 0 || tag > 255) {
			throw new JceEncodeException("tag out of range: " + tag);
		}
		reserve(2);
		if (tag < 15) {
			bs.put((byte) ((tag << 4) | type));
		} else {
			bs.put((byte) (0xF0 | type));
			bs.put((byte) tag);
		}
	}

	public void write(boolean b, int tag) {
		write((byte) (b ? 1 : 0), tag);
	}

	public void write(byte b, int tag) {
		if (b == 0) {
			writeHead(JceStruct.ZERO_TAG, tag);
		} else {
			writeHead(JceStruct.BYTE, tag);
			reserve(1);
			bs.put(b);
		}
	}

	public void write(short n, int tag) {
		write((long) n, tag);
	}

	public void write(int n, int tag) {
		write((long) n, tag);
	}

	public void write(long n, int tag) {
		if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
			write((byte) n, tag);
		} else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
			writeHead(JceStruct.SHORT, tag);
			reserve(2);
			bs.putShort((short) n);
		} else if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
			writeHead(JceStruct.INT, tag);
			reserve(4);
			bs.putInt((int) n);
		} else {
			writeHead(JceStruct.LONG, tag);
			reserve(8);
			bs.putLong(n);
		}
	}

	public void write(float n, int tag) {
		writeHead(JceStruct.FLOAT, tag);
		reserve(4);
		bs.putFloat(n);
	}

	public void write(double n, int tag) {
		writeHead(JceStruct.DOUBLE, tag);
		reserve(8);
		bs.putDouble(n);
	}

	public void write(String s, int tag) {
		byte[] b;
		try {
			b = s.getBytes(sServerEncoding);
		} catch (UnsupportedEncodingException e) {
			b = s.getBytes();
		}
		if (b.length > 255) {
			writeHead(JceStruct.STRING4, tag);
			reserve(4 + b.length);
			bs.putInt(b.length);
		} else {
			writeHead(JceStruct.STRING1, tag);
			reserve(1 + b.length);
			bs.put((byte) b.length);
		}
		bs.put(b);
	}

	public void write(byte[] b, int tag) {
		writeHead(JceStruct.SIMPLE_LIST, tag);
		writeHead(JceStruct.BYTE, 0);
		write(b.length, 0);
		reserve(b.length);
		bs.put(b);
	}

	public <K, V> void write(Map<K, V> m, int tag) {
		writeHead(JceStruct.MAP, tag);
		write(m == null ? 0 : m.size(), 0);
		if (m != null) {
			for (Map.Entry<K, V> en : m.entrySet()) {
				write(en.getKey(), 0);
				write(en.getValue(), 1);
			}
		}
	}

	public <T> void write(Collection<T> l, int tag) {
		writeHead(JceStruct.LIST, tag);
		write(l == null ? 0 : l.size(), 0);
		if (l != null) {
			for (T e : l) {
				write(e, 0);
			}
		}
	}

	public <T> void write(T[] a, int tag) {
		writeHead(JceStruct.LIST, tag);
		write(a.length, 0);
		for (T e : a) {
			write(e, 0);
		}
	}

	public void write(JceStruct o, int tag) {
		writeHead(JceStruct.STRUCT_BEGIN, tag);
		o.writeTo(this);
		writeHead(JceStruct.STRUCT_END, 0);
	}

	/** Writes any supported value by its runtime type; primitive arrays are written as lists. */
	public void write(Object o, int tag) {
		if (o instanceof Byte) {
			write(((Byte) o).byteValue(), tag);
		} else if (o instanceof Boolean) {
			write(((Boolean) o).booleanValue(), tag);
		} else if (o instanceof Short || o instanceof Integer || o instanceof Long) {
			write(((Number) o).longValue(), tag);
		} else if (o instanceof Float) {
			write(((Float) o).floatValue(), tag);
		} else if (o instanceof Double) {
			write(((Double) o).doubleValue(), tag);
		} else if (o instanceof String) {
			write((String) o, tag);
		} else if (o instanceof Map) {
			write((Map<?, ?>) o, tag);
		} else if (o instanceof Collection) {
			write((Collection<?>) o, tag);
		} else if (o instanceof JceStruct) {
			write((JceStruct) o, tag);
		} else if (o instanceof byte[]) {
			write((byte[]) o, tag);
		} else if (o instanceof Object[]) {
			write((Object[]) o, tag);
		} else if (o != null && o.getClass().isArray()) {
			int n = java.lang.reflect.Array.getLength(o);
			writeHead(JceStruct.LIST, tag);
			write(n, 0);
			for (int i = 0; i < n; i++) {
				write(java.lang.reflect.Array.get(o, i), 0);
			}
		} else {
			throw new JceEncodeException("cannot write " + (o == null ? "null" : o.getClass().getName()));
		}
	}
}
