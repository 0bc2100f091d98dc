/*
 * Keeps six usage counters and an id in a record store named st_data and turns them into a
 * query-string fragment. On first run, start() creates the record with the current time in
 * milliseconds as the id; otherwise it loads the stored record. stop() saves the record and
 * deactivates. While inactive, increment does nothing and buildQuery returns null. A failure while
 * opening or loading the store also deactivates.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Класс Statistics.
 *
 */
public class Statistics {

	/**
	 * Counter slots 0 to 5, matching the bound checked in increment.
	 */
	private static long counters[] = new long[6];

	private static boolean active = false;

	/**
	 * Stays -1 until start() assigns it or load() reads it from the record.
	 */
	private static long uid = -1L;

	private static char hexDigits[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
		'A', 'B', 'C', 'D', 'E', 'F'
	};

	public static final void start() {
		active = true;
		try {
			RecordStore recordstore = RecordStore.open("st_data", true);
			int i = recordstore.getNumRecords();
			recordstore.close();
			// On first run it saves the new id with zero counters and returns without loading.
			if (i == 0) {
				uid = System.currentTimeMillis();
				save();

				return;
			}
		} catch (Exception exception) {
			active = false;
			exception.printStackTrace();
		}
		// Also reached after the check above failed, with active already false.
		load();
	}

	public static final void stop() {
		save();
		active = false;
	}

	/**
	 * Example: counters {0,3,0,7,0,0} with i=5 build "1|3;3|7". With '|' encoded as %7C and ';' as
	 * %3B, the result is "&game_id=5&uid=<uid>&st_v=1&st_val=1%7C3%3B3%7C7". Returns null when
	 * every counter is zero.
	 */
	public static final String buildQuery(int i) {
		if (!active) {
			return null;
		}
		String s = "&game_id=" + i + "&uid=" + uid + "&st_v=1" + "&st_val=";
		String s2 = "";
		for (int j = 0; j < counters.length; j++) {
			if (counters[j] > 0L) {
				s2 = s2 + j + "|" + counters[j] + ";";
			}
		}

		if (s2.length() > 0) {
			// Drops the trailing ';' after the last pair.
			s2 = s2.substring(0, s2.length() - 1);
		}
		if (s2.length() <= 0) {
			return null;
		} else {
			return s + urlEncode(s2);
		}
	}

	public static final void increment(int i) {
		if (!isActive()) {
			return;
		}
		// Indices outside 0–5 are ignored silently.
		if (i < 0 || i >= 6) {
			return;
		} else {
			counters[i]++;

			return;
		}
	}

	public static final boolean isActive() {
		return active;
	}

	/**
	 * Reads record 1 as the id followed by six longs, the layout that save() writes. Any read
	 * error deactivates statistics, and the store is closed in every case.
	 */
	private static final void load() {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.open("st_data", true);
			int i = recordstore.getNumRecords();
			if (i != 0) {
				byte abyte0[] = recordstore.readRecord(1);
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				uid = datainputstream.readLong();
				for (int j = 0; j < counters.length; j++) {
					counters[j] = datainputstream.readLong();
				}

				datainputstream.close();
			}
		} catch (Exception exception) {
			active = false;
			exception.printStackTrace();
		} finally {
			if (recordstore != null) {
				try {
					recordstore.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the same layout, replacing record 1 or adding it when the store is empty. Errors are
	 * only logged and do not change active.
	 */
	private static final void save() {
		try {
			RecordStore recordstore = RecordStore.open("st_data", true);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeLong(uid);
			for (int i = 0; i < counters.length; i++) {
				dataoutputstream.writeLong(counters[i]);
			}

			dataoutputstream.close();
			byte abyte0[] = bytearrayoutputstream.toByteArray();
			int j = recordstore.getNumRecords();
			if (j != 0) {
				recordstore.setRecord(1, abyte0, 0, abyte0.length);
			} else {
				recordstore.addRecord(abyte0, 0, abyte0.length);
			}
			recordstore.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private static String urlEncode(String s) {
		StringBuffer stringbuffer = new StringBuffer();
		int i = 0;
		byte abyte0[] = toUtf8(s);
		while (i < abyte0.length) {
			byte byte0 = abyte0[i++];
			// ASCII letters, digits and . - * _ ! pass through unchanged.
			if (byte0 >= 97 && byte0 <= 122
				|| byte0 >= 65 && byte0 <= 90
				|| byte0 >= 48 && byte0 <= 57
				|| byte0 == 46 || byte0 == 45 || byte0 == 42 || byte0 == 95 || byte0 == 33) {
				stringbuffer.append((char) byte0);
			} else if (byte0 == 32) {
				stringbuffer.append('+');
			} else if (byte0 < 128) {
				// Java bytes are signed, so the bytes of multi-byte UTF-8 sequences are negative
				// and also land here, each becoming its own %XX. For example, é (0xC3 0xA9) gives
				// %C3%A9.
				appendEncodedByte(byte0, stringbuffer);
			} else if (byte0 < 224) {
				appendEncodedByte(byte0, stringbuffer);
				appendEncodedByte(abyte0[i++], stringbuffer);
			} else if (byte0 < 240) {
				appendEncodedByte(byte0, stringbuffer);
				appendEncodedByte(abyte0[i++], stringbuffer);
				appendEncodedByte(abyte0[i++], stringbuffer);
			}
		}
		return stringbuffer.toString();
	}

	private static void appendEncodedByte(int i, StringBuffer stringbuffer) {
		stringbuffer.append('%');
		// Writes the high nibble and then the low nibble in upper-case hex; masking uses only the
		// low eight bits, so negative bytes work too.
		stringbuffer.append(hexDigits[(i & 0xf0) >> 4]);
		stringbuffer.append(hexDigits[i & 0xf]);
	}

	/**
	 * Produces the modified UTF-8 form that DataOutputStream.writeUTF uses: U+0000 becomes two
	 * bytes and each surrogate char becomes three bytes, so the sizes match utf8Length.
	 */
	private static byte[] toUtf8(String s) {
		int i = s.length();
		byte abyte0[] = new byte[utf8Length(s, 0, i)];
		int j = 0;
		int k = 0;
		while (j < i) {
			char c = s.charAt(j);
			if (c >= '\001' && c <= '\177') {
				abyte0[k++] = (byte) c;
			} else if (c == 0 || c >= '\200' && c <= '\u07FF') {
				abyte0[k++] = (byte) (c >> 6 & 0x1f | 0xc0);
				abyte0[k++] = (byte) (c & 0x3f | 0x80);
			} else {
				abyte0[k++] = (byte) (c >> 12 & 0xf | 0xe0);
				abyte0[k++] = (byte) (c >> 6 & 0x3f | 0x80);
				abyte0[k++] = (byte) (c & 0x3f | 0x80);
			}
			j++;
		}
		return abyte0;
	}

	/**
	 * Counts encoded bytes for s[i, j) using the same three cases as toUtf8.
	 */
	private static int utf8Length(String s, int i, int j) {
		int k = 0;
		for (; i < j; i++) {
			char c = s.charAt(i);
			if (c >= '\001' && c <= '\177') {
				k++;
			} else if (c > '\u07FF') {
				k += 3;
			} else {
				k += 2;
			}
		}

		return k;
	}

}
