/*
 * Round-trips a Sample holding one field of each kind through a pooled JceOutputStream and a
 * JceInputStream, with UTF-8 set on both, then checks that those bytes equal toByteArray("UTF-8").
 * An Older reader that knows tags 0, 1 and 21 still reads tags 0 and 1, and its tag-21 default of
 * -1 survives. An empty buffer leaves optional fields at their defaults, while a required read of
 * tag 3 throws JceDecodeException.
 */
package com.taf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class JceCodecTest {

	/** A struct with a field of every wire type; tag 20 takes the two-byte head. */
	public static class Sample extends JceStruct {
		public byte b;
		public boolean flag;
		public short s;
		public int i;
		public long l;
		public float f;
		public double d;
		public String text = "";
		public byte[] bytes;
		public ArrayList<String> names;
		public HashMap<String, Integer> counts;
		public Sample child;
		public ArrayList<Sample> children;
		public int[] numbers;
		public long far;

		public void writeTo(JceOutputStream os) {
			os.write(b, 0);
			os.write(flag, 1);
			os.write(s, 2);
			os.write(i, 3);
			os.write(l, 4);
			os.write(f, 5);
			os.write(d, 6);
			os.write(text, 7);
			if (bytes != null) os.write(bytes, 8);
			if (names != null) os.write(names, 9);
			if (counts != null) os.write(counts, 10);
			if (child != null) os.write(child, 11);
			if (children != null) os.write(children, 12);
			if (numbers != null) os.write(numbers, 13);
			os.write(far, 20);
		}

		public void readFrom(JceInputStream is) {
			b = is.read(b, 0, false);
			flag = is.read(flag, 1, false);
			s = is.read(s, 2, false);
			i = is.read(i, 3, false);
			l = is.read(l, 4, false);
			f = is.read(f, 5, false);
			d = is.read(d, 6, false);
			text = is.read(text, 7, false);
			bytes = is.read(bytes, 8, false);
			names = is.read(new ArrayList<String>(Arrays.asList("")), 9, false);
			HashMap<String, Integer> countsProto = new HashMap<String, Integer>();
			countsProto.put("", 0);
			counts = is.read(countsProto, 10, false);
			child = (Sample) is.read(new Sample(), 11, false);
			children = is.read(new ArrayList<Sample>(Arrays.asList(new Sample())), 12, false);
			numbers = (int[]) is.readArray(new int[] {0}, 13, false);
			far = is.read(far, 20, false);
		}
	}

	/** Only the first fields of Sample, as an older reader would know it. */
	public static class Older extends JceStruct {
		public byte b = 9;
		public boolean flag;
		public long far = -1;

		public void writeTo(JceOutputStream os) {
		}

		public void readFrom(JceInputStream is) {
			b = is.read(b, 0, false);
			flag = is.read(flag, 1, false);
			far = is.read(far, 21, false);
		}
	}

	private static Sample sample() {
		Sample o = new Sample();
		o.b = -7;
		o.flag = true;
		o.s = -30000;
		o.i = -2000000000;
		o.l = Long.MIN_VALUE + 5;
		o.f = -1.5f;
		o.d = 3.25e100;
		char[] longText = new char[300];
		Arrays.fill(longText, '\u4e2d');
		o.text = new String(longText);
		o.bytes = new byte[] {0, -1, 127, -128};
		o.names = new ArrayList<String>(Arrays.asList("a", "", "b"));
		o.counts = new HashMap<String, Integer>();
		o.counts.put("x", 0);
		o.counts.put("y", -300);
		o.child = new Sample();
		o.child.text = "inner";
		o.child.i = 200;
		o.children = new ArrayList<Sample>();
		o.children.add(o.child);
		o.children.add(new Sample());
		o.numbers = new int[] {1, -1, 70000};
		o.far = 1L << 40;
		return o;
	}

	@Test
	public void everyWireTypeRoundTrips() {
		Sample in = sample();
		JceOutputStream os = JceSynchronizedPool.getInstance().acquireout();
		os.setServerEncoding("UTF-8");
		in.writeTo(os);
		byte[] bytes = os.toByteArray();
		JceSynchronizedPool.getInstance().releaseOut(os);

		JceInputStream is = new JceInputStream(bytes);
		is.setServerEncoding("UTF-8");
		Sample out = new Sample();
		out.readFrom(is);

		assertEquals(in.b, out.b);
		assertTrue(out.flag);
		assertEquals(in.s, out.s);
		assertEquals(in.i, out.i);
		assertEquals(in.l, out.l);
		assertEquals(in.f, out.f, 0f);
		assertEquals(in.d, out.d, 0d);
		assertEquals(in.text, out.text);
		assertArrayEquals(in.bytes, out.bytes);
		assertEquals(in.names, out.names);
		assertEquals(in.counts, out.counts);
		assertEquals("inner", out.child.text);
		assertEquals(200, out.child.i);
		assertEquals(2, out.children.size());
		assertEquals("inner", out.children.get(0).text);
		assertEquals("", out.children.get(1).text);
		assertArrayEquals(in.numbers, out.numbers);
		assertEquals(in.far, out.far);
		assertArrayEquals(bytes, in.toByteArray("UTF-8"));
	}

	@Test
	public void readerSkipsUnknownFieldsAndKeepsDefaultsOfAbsentOnes() {
		Older out = new Older();
		out.readFrom(new JceInputStream(sample().toByteArray()));
		assertEquals(-7, out.b);
		assertTrue(out.flag);
		assertEquals(-1, out.far);

		Sample empty = new Sample();
		empty.readFrom(new JceInputStream(new byte[0]));
		assertNull(empty.names);
		assertEquals("", empty.text);
	}

	@Test(expected = JceDecodeException.class)
	public void missingRequiredFieldFails() {
		new JceInputStream(new byte[0]).read(0, 3, true);
	}
}
