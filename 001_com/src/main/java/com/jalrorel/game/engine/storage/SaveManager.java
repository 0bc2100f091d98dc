/*
 * Stores byte arrays, longs and news lists under 8-character tags in a single store named in every
 * call. All public methods except close are synchronized because they share the recordStore field:
 * each assigns it from c.a, does its work and calls recordStore.a() in finally. Records are found
 * by scanning ids and comparing their first 8 bytes to the tag. Failures are logged through
 * AppLoader.instance rather than thrown, so callers get null or the default value instead.
 */
package com.jalrorel.game.engine.storage;

import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.news.item.NewsEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.recordstore.c;

// Each record holds the 8-byte tag followed by the payload.
public class SaveManager {
	c recordStore = null;

	public synchronized void saveBytes(String tag, byte[] buf) {
		tag = normalizeTag(tag);
		try {
			recordStore = c.a("YourCraft",
					true, 1, true);
			writeRecord(tag, buf);
		} catch (Exception ex) {
			AppLoader.instance.log("saveBytes: " + ex.getMessage());
		} finally {
			try {
				recordStore.a();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns the payload after the tag, or null if reading fails.
	 */
	public synchronized byte[] loadBytes(String tag) {
		tag = normalizeTag(tag);
		byte[] res = null;
		try {
			recordStore = c.a("YourCraft",
					true, 1, true);
			res = readRecord(tag);
		} catch (Exception e) {
			AppLoader.instance.log("getBytes: " + e.getMessage());
		} finally {
			try {
				recordStore.a();
			} catch (Exception ex) {
			}
		}
		return res;
	}

	/**
	 * Entries are written back to back through NewsEntry.write into one payload stored under the
	 * tag.
	 */
	public synchronized void saveNews2(String tag, Vector news) {
		AppLoader.instance.log("saveNews(" + tag + ")");
		tag = normalizeTag(tag);
		try {
			recordStore = c.a("YourCraft",
					true, 1, true);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for (int i = 0; i < news.size(); i++) {
				((NewsEntry) news.elementAt(i)).write(dos);
			}
			byte[] res = bos.toByteArray();

			writeRecord(tag, res);
		} catch (Exception e) {
			AppLoader.instance.log("saveNews: " + e.getMessage());
		} finally {
			try {
				recordStore.a();
			} catch (Exception ex) {
			}
		}
	}

	public synchronized Vector loadNews(String tag, int maxSize) {
		AppLoader.instance.log("getNews(" + tag + ")");
		tag = normalizeTag(tag);
		Vector res = null;
		try {
			recordStore = c.a("YourCraft",
					true, 1, true);
			byte[] buf = readRecord(tag);
			// A missing record gives null, which is different from an empty Vector.
			if (buf == null) {
				recordStore.a();
				return null;
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bis);
			res = new Vector();

			// Reads at most maxSize entries, each after an int that is read and discarded. The
			// first exception, such as running out of bytes, ends the loop, and whatever was read
			// so far is returned.
			for (int i = 0; i < maxSize; i++) {
				try {
					dis.readInt();
					res.addElement(new NewsEntry(dis));
				} catch (Exception e) {
					AppLoader.instance.log("getNews: " + e.getMessage());
					break;
				}
			}
		} catch (Exception e) {
			AppLoader.instance.log("getNews: " + e.getMessage());
		} finally {
			try {
				recordStore.a();
			} catch (Exception ex) {
			}
		}
		return res;
	}

	public synchronized void saveLong2(String tag, long val) {
		AppLoader.instance.log("saveLong(" + tag + ", " + val + ")");
		tag = normalizeTag(tag);
		try {
			recordStore = c.a("YourCraft",
					true, 1, true);
			writeLong(tag, val);
		} catch (Exception ex) {
			AppLoader.instance.log("saveLong: " + ex.getMessage());
		} finally {
			try {
				recordStore.a();
			} catch (Exception ex) {
			}
		}
	}

	public synchronized long loadLong(String tag, long defVal) {
		AppLoader.instance.log("getLong(" + tag + ")");
		tag = normalizeTag(tag);
		try {
			recordStore = c.a("YourCraft",
					true, 1, true);

			byte[] res = readRecord(tag);
			if (res != null) {
				// Values are stored as decimal text, so "42" parses to 42. Unparsable text falls
				// to the catch, and the default is returned.
				defVal = Long.parseLong(new String(res));
			} else {
				// A missing tag is written with the default so later reads find it. This call
				// re-enters the monitor this thread already holds and reassigns recordStore.
				saveLong2(tag, defVal);
			}
		} catch (Exception ex) {
			AppLoader.instance.log("getLong: " + ex.getMessage());
		} finally {
			try {
				recordStore.a();
			} catch (Exception ex) {
			}
		}
		return defVal;
	}

	public void close() {
	}

	protected int getOrCreateRecord(String code) {
		int res = findRecord(code);

		if (res == -1) {
			byte[] buf = code.getBytes();
			try {
				// When no record matches, only the 8 tag bytes are passed to recordStore.a and the
				// returned id is used. A failure yields -1.
				res = recordStore.a(buf, 0, 8);
				AppLoader.instance.log("record " + code + " created");
			} catch (Exception ex) {
				AppLoader.instance.log("failed to create " + code);
				res = -1;
			}
		}

		return res;
	}

	protected int findRecord(String code) {
		byte[] buf = new byte[8];
		try {
			// Scans ids from 1 up to, but not including, recordStore.d(). An id that throws is
			// skipped, and the first record whose leading 8 bytes equal the tag wins.
			for (int cid = 1; cid < recordStore.d(); cid++) {
				try {
					int len = recordStore.b(cid);
					// buf grows to fit the longest record seen so far and never shrinks.
					if (len > buf.length) {
						buf = new byte[len];
					}
					recordStore.a(cid, buf, 0);
					String tag = new String(buf, 0, 8);
					if (code.equals(tag)) {
						return cid;
					}
				} catch (Exception ex) {
					// An id with no record is skipped.
				}
			}
		} catch (Exception ex) {
			AppLoader.instance.log("getRecID(" + code + "): " + ex.getMessage());
		}
		AppLoader.instance.log("getRecID(" + code + "): no record");
		return -1;
	}

	protected byte[] readRecord(String code) {
		byte[] res = null;
		try {
			int recID = findRecord(code);
			int size = recordStore.b(recID);
			byte[] buf = new byte[size];
			recordStore.a(recID, buf, 0);
			// The first 8 bytes are the tag, so a 20-byte record gives a 12-byte result. Any
			// exception yields null.
			res = new byte[size - 8];
			for (int idx = 0; idx < size - 8; idx++) {
				res[idx] = buf[(idx + 8)];
			}
		} catch (Exception ex) {
			return null;
		}

		return res;
	}

	protected void writeRecord(String code, byte[] data) {
		int recordId = -1;
		boolean existed = false;
		try {
			int nextId = recordStore.d();
			recordId = getOrCreateRecord(code);
			// nextId is read before getOrCreateRecord so that a new id can be told apart. With
			// nextId 5, an id of 3 already existed while an id of 5 was just made. An id of -1
			// also counts as existing.
			existed = recordId < nextId;
			byte[] idBuf = code.getBytes();
			byte[] buf = new byte[idBuf.length + data.length];

			// Exactly 8 tag bytes are copied, which relies on normalizeTag having made the tag 8
			// characters long.
			for (int idx = 0; idx < 8; idx++) {
				buf[idx] = idBuf[idx];
			}

			for (int idx = 0; idx < data.length; idx++) {
				buf[(idx + 8)] = data[idx];
			}

			// If buf is longer than the value from recordStore.c(), an exception carrying both
			// sizes is thrown and caught below.
			int free = recordStore.c();
			if (free < buf.length) {
				throw new Exception("file is too big (" + buf.length
						+ " vs max = " + free + ")");
			}

			recordStore.a(recordId, buf, 0, buf.length);
		} catch (Exception e) {
			AppLoader.instance.log("setRec(" + code + "): " + e.getMessage());
			try {
				// Only a record created by this call is passed to recordStore.a(recordId) here. A
				// record that already existed is left alone.
				if (!existed) {
					recordStore.a(recordId);
				}
			} catch (Exception ex) {
			}
		}
	}

	protected void writeLong(String code, long value) {
		writeRecord(code, String.valueOf(value).getBytes());
	}

	public String normalizeTag(String tag) {
		if (tag.length() != 8) {
			AppLoader.instance.log("validateRec(" + tag + "): ill-formed tag");
		}
		// Shorter tags are padded with underscores and longer ones are cut: "score" becomes
		// "score___" and "highscore1" becomes "highscor". Either case is logged first.
		if (tag.length() < 8) {
			for (; tag.length() < 8; tag = tag + "_")
				;
		} else {
			tag = tag.substring(0, 8);
		}
		return tag;
	}
}
