/*
 * Keeps six persistent counters and a first-run timestamp in the record store "st_data", and
 * renders them as a URL query fragment. start() either creates the single record with a fresh
 * timestamp or loads it; increment() counts only while started; stop() writes the record back.
 * buildQuery appends the nonzero counters as index|count pairs to fixed game, uid and version
 * parameters.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.recordstore.RecordStore;

public class GameStats {
	private static char[] hexDigits = { '0', '1', '2', '3', 
        '4', '5', '6', '7',
        '8', '9', 'A', 'B',
        'C', 'D', 'E', 'F' }; // hex digits for url encoding

	/**
	 * Indexed by stat number; the length sets both the valid range for increment and the record
	 * layout, which holds one long per slot after the timestamp.
	 */
	private static long[] counts = new long[6];
	private static boolean started = false;
	private static long startTime = -1;
	
	public static final void start() {
		started = true;
		try {
			RecordStore st = RecordStore.openRecordStore("st_data", true);
			if (st.getNumRecords() == 0) {
				st.closeRecordStore();
				// A fresh timestamp marks this store from now on; save() then writes it with zero
				// counters as record 1.
				startTime = System.currentTimeMillis();
				save(); //new blank file
				return; //prevent loading of new obj
			}
			st.closeRecordStore();
		} catch (Exception e) {
			// Counting stays disabled, because load() below never sets started back to true.
			started = false;
			e.printStackTrace();
		}
		load();
	}
	
	public static final void stop() {
		save();
		started = false;
	}
	
	public static final String buildQuery(int game_id) {
		if (!started) return null;
	    String query = "&game_id=" + game_id
	    + "&uid=" + startTime
	    + "&st_v=" + 1
	    + "&st_val=";
	    
	    String stats = "";
	    for (int i = 0; i < counts.length; ++i) {
	    	if (counts[i] > 0) {
	    		stats += i + "|" + counts[i] + ";";
	    	}
	    }
	    // Example: counts {0,3,0,1,0,0} give "1|3;3|1;", trimmed to "1|3;3|1"; if every count is
	    // zero the string stays empty and null is returned.
	    if (stats.length() > 0) stats = stats.substring(0, stats.length() - 1);
	    if (stats.length() <= 0) return null;
	    
	    return query + urlEncode(stats);
	}
	
	public static final void increment(int statIndex) {
		if (isStarted() && statIndex >= 0 && statIndex < counts.length) {
			++counts[statIndex];
		}
	}

	public static final boolean isStarted() {
		return started;
	}
	
	private static final void load() {
		RecordStore st = null;
		try {
			st = RecordStore.openRecordStore("st_data", true);
			if (st.getNumRecords() == 0) return;
			byte[] data = st.getRecord(1);
	      
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// Reads in the order save() writes: the timestamp, then one long per counter; a
			// shorter record throws and disables counting.
			startTime = dis.readLong();
			for (int j = 0; j < counts.length; ++j) {
				counts[j] = dis.readLong();
			}
			dis.close();
		} catch (Exception e) {
			started = false;
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static final void save() {
		try {
			RecordStore st = RecordStore.openRecordStore("st_data", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeLong(startTime);
			for (int j = 0; j < counts.length; ++j) {
				dos.writeLong(counts[j]);
			}
			dos.close();
			byte[] data = baos.toByteArray();
			// Record 1 is the only record, so it is overwritten once present; otherwise it is
			// added, which in a new store gets id 1.
			if (st.getNumRecords() != 0) {
				st.setRecord(1, data, 0, data.length);
			} else {
				st.addRecord(data, 0, data.length);
			}
			st.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Percent-encodes the UTF-8 bytes: letters, digits and -_.!* pass through, a space becomes
	 * '+', and other bytes become %XX.
	 */
	private static String urlEncode(String rawUtf16) {
		StringBuffer out = new StringBuffer(); // the output
		byte[] utf8 = toUtf8(rawUtf16); // the input after convert to utf-8
		int pos = 0; // position in utf8
		while (pos < utf8.length) { // repeat while all input bytes are processed
			byte ic = utf8[pos++]; // next byte of input data (signed)
			// the unreserved chars   A-Z a-z 0-9 - _ . ! * 
			if ((ic >= 0x61 && ic <= 0x7A) // a-z
					|| (ic >= 0x41 && ic <= 0x5A) // A-Z
					|| (ic >= 0x30 && ic <= 0x39)
					|| // 0-9
					(ic == 0x2e) || (ic == 0x2d) || (ic == 0x2a)
					|| (ic == 0x5f) || (ic == 0x21)) {
				out.append((char) ic);
			} else if (ic == 0x20) { // space
				out.append('+');
			} else if (ic < 0x80) { // signed bytes always end up here, each escaped alone
				appendHexByte(ic, out);
			} else if (ic < 0xE0) {
				appendHexByte(ic, out);
				appendHexByte(utf8[pos++], out);
			} else if (ic < 0xF0) {
				appendHexByte(ic, out);
				appendHexByte(utf8[pos++], out);
				appendHexByte(utf8[pos++], out);
			}
		}
		return out.toString();
	}

	/**
	 * Uses only the low eight bits of i; e.g. byte 0xC3 (-61 signed) gives (0xC0)/16 = 12 and 3,
	 * so "%C3".
	 */
	private static void appendHexByte(int i, StringBuffer out) {
		out.append('%');
		out.append(hexDigits[(i & 0xF0) / 16]);
		out.append(hexDigits[i & 0xF]);
	}

	private static byte[] toUtf8(String rawUtf16) {
		int bytePos = 0;
		int inLen = rawUtf16.length();
		// Sized by utf8Length first, so each branch below writes exactly as many bytes as were
		// counted for that char.
		byte[] utf8 = new byte[utf8Length(rawUtf16, 0, inLen)];
		char c;
		for (int i = 0; i < inLen; i++) {
			c = rawUtf16.charAt(i);
			if (c >= (char) 0x0001 && c <= (char) 0x007F) {
				utf8[bytePos++] = (byte) c;
			} else if (c == (char) 0 || (c >= (char) 0x0080 && c <= (char) 0x07FF)) {
				utf8[bytePos++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
				utf8[bytePos++] = (byte) (0x80 | (c & 0x3F));
			} else { // c >= 0x0800 && c <= 0xFFFF
				utf8[bytePos++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
				utf8[bytePos++] = (byte) (0x80 | ((c >> 6) & 0x3F));
				utf8[bytePos++] = (byte) (0x80 | (c & 0x3F));
			}
		}
		return utf8;
	}

	/**
	 * Counts 1 byte for U+0001..U+007F, 2 for U+0000 and U+0080..U+07FF, and 3 otherwise; e.g.
	 * "aé€" gives 1+2+3 = 6.
	 */
	private static int utf8Length(String s, int begin, int end) {
		int len = 0;
		char c;
		for (int i = begin; i < end; i++) {
			c = s.charAt(i);
			if (c >= (char) 0x0001 && c <= (char) 0x007F) {
				len++;
			} else if (c > (char) 0x07FF) {
				len += 3;
			} else { // null and 0x80 to 0x7FF
				len += 2;
			}

		}
		return len;
	}
}
