/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Sixteen ints, each always written; valueN travels under tag N-1, so value1 is tag 0 and value16
 * is tag 15. Renumbering a field changes the tag it is written to and read from.
 */
public final class StatMetrics extends JceStruct implements Cloneable {
	public int value1 = 0;
	public int value2 = 0;
	public int value3 = 0;
	public int value4 = 0;
	public int value5 = 0;
	public int value6 = 0;
	public int value7 = 0;
	public int value8 = 0;
	public int value9 = 0;
	public int value10 = 0;
	public int value11 = 0;
	public int value12 = 0;
	public int value13 = 0;
	public int value14 = 0;
	public int value15 = 0;
	public int value16 = 0;

	/**
	 * Ints are written even when zero, so every tag from 0 to 15 is present in the output.
	 */
	public void writeTo(JceOutputStream os) {
		os.write(value1, 0);
		os.write(value2, 1);
		os.write(value3, 2);
		os.write(value4, 3);
		os.write(value5, 4);
		os.write(value6, 5);
		os.write(value7, 6);
		os.write(value8, 7);
		os.write(value9, 8);
		os.write(value10, 9);
		os.write(value11, 10);
		os.write(value12, 11);
		os.write(value13, 12);
		os.write(value14, 13);
		os.write(value15, 14);
		os.write(value16, 15);
	}

	/**
	 * The current field is the default for its read: decoding a stream that carries only tags 0 to
	 * 3 into a reused object leaves value5 to value16 at their earlier values rather than
	 * resetting them to zero.
	 */
	public void readFrom(JceInputStream is) {
		value1 = is.read(value1, 0, false);
		value2 = is.read(value2, 1, false);
		value3 = is.read(value3, 2, false);
		value4 = is.read(value4, 3, false);
		value5 = is.read(value5, 4, false);
		value6 = is.read(value6, 5, false);
		value7 = is.read(value7, 6, false);
		value8 = is.read(value8, 7, false);
		value9 = is.read(value9, 8, false);
		value10 = is.read(value10, 9, false);
		value11 = is.read(value11, 10, false);
		value12 = is.read(value12, 11, false);
		value13 = is.read(value13, 12, false);
		value14 = is.read(value14, 13, false);
		value15 = is.read(value15, 14, false);
		value16 = is.read(value16, 15, false);
	}
}
