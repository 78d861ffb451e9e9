package com.tencent.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

/** Java serialization of a list of operations, for handing over to a content provider. */
public class OperationsSerializaUtil {

	public static byte[] listObjectSerializaToByteArray(List<?> list) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(list);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
