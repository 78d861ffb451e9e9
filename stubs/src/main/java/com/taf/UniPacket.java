/*
 * Stand-in for the JCE/TAF codec (com.taf): the WUP request/response packet that travels as the
 * HTTP body. encode() gives a 4-byte big-endian total length, then a JCE struct: 1 version (short),
 * 2 packet type (byte), 3 message type (int), 4 request id (int), 5 servant name, 6 function name,
 * 7 body (byte[]), 8 timeout (int), 9 context and 10 status (map<string,string>). The body is a
 * JCE map at tag 0 of name -> (type name -> value bytes), each value written at tag 0, so that
 * get(name) can rebuild the value from its type name alone. A struct's type name is its class
 * name; with setProtocolClassNamePrefs(prefix) get() first looks for the class of that simple
 * name under the prefix package.
 * decode(encode()) gives back the same packet, so client and test server use the same class.
 * Written for this project from the open format description.
 */
package com.taf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UniPacket {
	public static final short PACKET_VERSION = 2;

	private short version = PACKET_VERSION;
	private byte packetType;
	private int messageType;
	private int requestId;
	private String servantName = "";
	private String funcName = "";
	private int timeout;
	private HashMap<String, String> context = new HashMap<String, String>();
	private HashMap<String, String> status = new HashMap<String, String>();
	private String encodeName = "UTF-8";
	private String protocolClassNamePrefs;
	private HashMap<String, HashMap<String, byte[]>> data = new HashMap<String, HashMap<String, byte[]>>();
	private final HashMap<String, Object> cache = new HashMap<String, Object>();

	public void setEncodeName(String encodeName) {
		this.encodeName = encodeName;
	}

	public String getEncodeName() {
		return encodeName;
	}

	public void setServantName(String servantName) {
		this.servantName = servantName;
	}

	public String getServantName() {
		return servantName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setProtocolClassNamePrefs(String prefix) {
		this.protocolClassNamePrefs = prefix;
	}

	public HashMap<String, String> getContext() {
		return context;
	}

	public Set<String> getKeySet() {
		return data.keySet();
	}

	public boolean containsKey(String name) {
		return data.containsKey(name);
	}

	public <T> void put(String name, T value) {
		if (name == null || value == null) {
			throw new IllegalArgumentException("put: name and value must not be null");
		}
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding(encodeName);
		os.write(value, 0);
		HashMap<String, byte[]> typed = new HashMap<String, byte[]>();
		typed.put(typeName(value), os.toByteArray());
		data.put(name, typed);
		cache.put(name, value);
	}

	/** The value stored under name, rebuilt from its type name; null when there is none. */
	public <T> T get(String name) throws ObjectCreateException {
		if (cache.containsKey(name)) {
			return cast(cache.get(name));
		}
		HashMap<String, byte[]> typed = data.get(name);
		if (typed == null || typed.isEmpty()) {
			return null;
		}
		Map.Entry<String, byte[]> en = typed.entrySet().iterator().next();
		Object proto;
		try {
			proto = prototype(en.getKey());
		} catch (Exception e) {
			throw new ObjectCreateException("cannot create " + en.getKey(), e);
		}
		Object value = decodeValue(en.getValue(), proto);
		cache.put(name, value);
		return cast(value);
	}

	/** The value stored under name, read after the given prototype. */
	public <T> T get(String name, T proto) {
		HashMap<String, byte[]> typed = data.get(name);
		if (typed == null || typed.isEmpty()) {
			return null;
		}
		T value = cast(decodeValue(typed.values().iterator().next(), proto));
		cache.put(name, value);
		return value;
	}

	public <T> T remove(String name) {
		T old = get(name);
		data.remove(name);
		cache.remove(name);
		return old;
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object o) {
		return (T) o;
	}

	private Object decodeValue(byte[] bytes, Object proto) {
		JceInputStream is = new JceInputStream(bytes);
		is.setServerEncoding(encodeName);
		return is.read(proto, 0, true);
	}

	public byte[] encode() {
		JceOutputStream body = new JceOutputStream();
		body.setServerEncoding(encodeName);
		body.write(data, 0);
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding(encodeName);
		os.write(version, 1);
		os.write(packetType, 2);
		os.write(messageType, 3);
		os.write(requestId, 4);
		os.write(servantName, 5);
		os.write(funcName, 6);
		os.write(body.toByteArray(), 7);
		os.write(timeout, 8);
		os.write(context, 9);
		os.write(status, 10);
		byte[] packet = os.toByteArray();
		ByteBuffer out = ByteBuffer.allocate(4 + packet.length);
		out.putInt(4 + packet.length).put(packet);
		return out.array();
	}

	public void decode(byte[] buffer) {
		if (buffer == null || buffer.length < 4) {
			throw new IllegalArgumentException("decode: packet shorter than its length field");
		}
		int len = ByteBuffer.wrap(buffer).getInt();
		if (len < 4 || len > buffer.length) {
			throw new JceDecodeException("decode: bad packet length " + len);
		}
		JceInputStream is = new JceInputStream(buffer, 4);
		is.setServerEncoding(encodeName);
		version = is.read(version, 1, false);
		packetType = is.read(packetType, 2, false);
		messageType = is.read(messageType, 3, false);
		requestId = is.read(requestId, 4, false);
		servantName = is.read(servantName, 5, false);
		funcName = is.read(funcName, 6, false);
		byte[] body = is.read(new byte[0], 7, false);
		timeout = is.read(timeout, 8, false);
		context = is.readMap(stringMapProto(), 9, false);
		status = is.readMap(stringMapProto(), 10, false);
		data = new HashMap<String, HashMap<String, byte[]>>();
		cache.clear();
		if (body != null && body.length > 0) {
			JceInputStream bis = new JceInputStream(body);
			bis.setServerEncoding(encodeName);
			HashMap<String, byte[]> inner = new HashMap<String, byte[]>();
			inner.put("", new byte[0]);
			HashMap<String, HashMap<String, byte[]>> proto = new HashMap<String, HashMap<String, byte[]>>();
			proto.put("", inner);
			data = bis.readMap(proto, 0, true);
		}
	}

	private static HashMap<String, String> stringMapProto() {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("", "");
		return m;
	}

	// ---- type names ----

	static String typeName(Object o) {
		if (o instanceof Boolean) {
			return "bool";
		} else if (o instanceof Byte) {
			return "char";
		} else if (o instanceof Short) {
			return "short";
		} else if (o instanceof Integer) {
			return "int32";
		} else if (o instanceof Long) {
			return "int64";
		} else if (o instanceof Float) {
			return "float";
		} else if (o instanceof Double) {
			return "double";
		} else if (o instanceof String) {
			return "string";
		} else if (o instanceof byte[]) {
			return "list<char>";
		} else if (o instanceof List) {
			List<?> l = (List<?>) o;
			return "list<" + (l.isEmpty() ? "" : typeName(l.get(0))) + ">";
		} else if (o instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) o;
			if (m.isEmpty()) {
				return "map<,>";
			}
			Map.Entry<?, ?> en = m.entrySet().iterator().next();
			return "map<" + typeName(en.getKey()) + "," + typeName(en.getValue()) + ">";
		} else if (o instanceof JceStruct) {
			return o.getClass().getName();
		}
		throw new IllegalArgumentException("no JCE type for " + (o == null ? "null" : o.getClass().getName()));
	}

	/** A prototype value for a type name: a sample of the type, with one sample entry in containers. */
	Object prototype(String type) throws Exception {
		if (type.equals("bool")) {
			return Boolean.FALSE;
		} else if (type.equals("char")) {
			return Byte.valueOf((byte) 0);
		} else if (type.equals("short")) {
			return Short.valueOf((short) 0);
		} else if (type.equals("int32")) {
			return Integer.valueOf(0);
		} else if (type.equals("int64")) {
			return Long.valueOf(0);
		} else if (type.equals("float")) {
			return Float.valueOf(0);
		} else if (type.equals("double")) {
			return Double.valueOf(0);
		} else if (type.equals("string")) {
			return "";
		} else if (type.equals("list<char>")) {
			return new byte[0];
		} else if (type.startsWith("list<") && type.endsWith(">")) {
			String inner = type.substring(5, type.length() - 1);
			ArrayList<Object> l = new ArrayList<Object>();
			if (inner.length() > 0) {
				l.add(prototype(inner));
			}
			return l;
		} else if (type.startsWith("map<") && type.endsWith(">")) {
			String inner = type.substring(4, type.length() - 1);
			int depth = 0;
			int comma = -1;
			for (int i = 0; i < inner.length() && comma < 0; i++) {
				char c = inner.charAt(i);
				if (c == '<') {
					depth++;
				} else if (c == '>') {
					depth--;
				} else if (c == ',' && depth == 0) {
					comma = i;
				}
			}
			HashMap<Object, Object> m = new HashMap<Object, Object>();
			if (comma > 0) {
				m.put(prototype(inner.substring(0, comma)), prototype(inner.substring(comma + 1)));
			}
			return m;
		}
		return structClass(type).newInstance();
	}

	private Class<?> structClass(String type) throws ClassNotFoundException {
		if (protocolClassNamePrefs != null) {
			try {
				return Class.forName(protocolClassNamePrefs + "." + type.substring(type.lastIndexOf('.') + 1));
			} catch (ClassNotFoundException e) {
				// fall back to the type name itself
			}
		}
		return Class.forName(type);
	}
}
