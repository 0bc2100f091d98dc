/*
 * Stores bytes, longs and news lists as records in one record store. Each record starts with an
 * 8-character tag in its first 8 bytes, followed by the payload. Every public operation opens the
 * store, works through the shared store field and closes it in finally; they are synchronized
 * because that field is reused across calls. Lookups scan record ids in order for a matching tag,
 * and writes first create the record holding just its tag, then store the full content. Failures
 * are logged and become null or default results instead of exceptions.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class SaveStorage {

	/**
	 * Reassigned by each public operation; the protected helpers use whichever store is currently
	 * open, so they must run between an open and a close.
	 */
	RecordStore store = null;

	public synchronized void saveBytes(String key, byte[] data) {
		String tag = normalizeTag(key);
		try {
			store = RecordStore.openStore("YourCraft", true, 1, true);
			writeRecord(tag, data);
		} catch (Exception e) {
			GameThread.instance.log("saveBytes: " + e.getMessage());
		} finally {
			try {
				store.close();
			} catch (Exception ce) {
			}
		}
	}

	public synchronized byte[] getBytes(String key) {
		String tag = normalizeTag(key);
		byte[] result = null;

		try {
			store = RecordStore.openStore("YourCraft", true, 1, true);
			result = readRecord(tag);

		} catch (Exception e) {
			GameThread.instance.log("getBytes: " + e.getMessage());
		} finally {
			try {
				store.close();
			} catch (Exception ce) {
			}
		}

		return result;
	}
	
	public synchronized void saveNews(String id, Vector news) {
		GameThread.instance.log("saveNews(" + id + ")");
		String normName = normalizeTag(id);

		try {

			store = RecordStore.openStore("YourCraft", true, 1, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// All items are written back to back into one buffer and saved as a single record.
			for (int i = 0; i < news.size(); i++) {
				((NewsItem) news.elementAt(i)).write(dos);
			}
			writeRecord(normName, bos.toByteArray());

		} catch (Exception e) {
			GameThread.instance.log("saveNews: " + e.getMessage());
		} finally {
			try {
				store.close();
			} catch (Exception ce) {
			}
		}
	}

	public synchronized Vector getNews(String id, int num) {
		GameThread.instance.log("getNews(" + id + ")");
		String normName = normalizeTag(id);

		Vector result = null;
		try {
			store = RecordStore.openStore("YourCraft", true, 1, true);

			byte[] data = readRecord(normName);
			// A missing record returns null rather than an empty list.
			if (data == null) {
				store.close();
				return null;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			result = new Vector();
			// Reads exactly num items; if the data runs out first, the catch block returns the
			// items already read.
			for (int i = 0; i < num; i++) {
				// leading int of each item is skipped
				dis.readInt();
				result.addElement(new NewsItem(dis));
			}
			return result;
		} catch (Exception e) {
			GameThread.instance.log("getNews: " + e.getMessage());
			// items read before the failure are still returned
			return result;
		} finally {
			try {
				store.close();
			} catch (Exception ce) {
			}
		}
	}
	
	public synchronized void saveLong(String id, long value) {
		GameThread.instance.log("saveLong(" + id + ", " + value + ")");
		String normName = normalizeTag(id);

		try {
			store = RecordStore.openStore("YourCraft", true, 1, true);
			writeLong(normName, value);
		} catch (Exception e) {
			GameThread.instance.log("saveLong: " + e.getMessage());
		} finally {
			try {
				store.close();
			} catch (Exception ce) {
			}
		}
	}

	public synchronized long getLong(String id, long defValue) {
		GameThread.instance.log("getLong(" + id + ")");
		String normName = normalizeTag(id);

		long longToRet = defValue;
		try {
			store = RecordStore.openStore("YourCraft", true, 1, true);
			byte[] data = readRecord(normName);
			if (data != null) {
				// The payload is the decimal text written by writeLong, so "42" parses to 42; text
				// that cannot be parsed is logged and the default is returned.
				longToRet = Long.parseLong(new String(data));
			} else {
				// A missing value is stored with the default so the record exists on the next
				// read.
				saveLong(normName, defValue);
			}
		} catch (Exception e) {
			GameThread.instance.log("getLong: " + e.getMessage());
		} finally {
			try {
				store.close();
			} catch (Exception ce) {
			}
		}
		return longToRet;
	}

	public void open() {
	}

	protected int ensureRecord(String tag) {
		int id = findRecordId(tag);

		// A new record holds only the 8 tag bytes until writeRecord overwrites it with the full
		// content.
		if (id == -1) {
			byte[] bb = tag.getBytes();

			try {
				id = store.addRecord(bb, 0, 8);
				GameThread.instance.log("record " + tag + " created");
			} catch (Exception e) {
				// -1 signals failure to callers, matching the not-found value of findRecordId.
				id = -1;
				GameThread.instance.log("failed to create " + tag);
			}
		}
		return id;
	}

	/**
	 * Scans ids from 1 up to the next free id, matching the first 8 bytes of each record; ids that
	 * cannot be read are skipped.
	 */
	protected int findRecordId(String name) {

		byte[] buffer = new byte[8];
		int currentId = 1;

		try {
			while (currentId < store.getNextRecordId()) {
				try {
					int len = store.getRecordSize(currentId);
					// The buffer grows to fit each record because getRecord copies the whole
					// record into it, but only the first 8 bytes are compared.
					if (len > buffer.length)
						buffer = new byte[len];
					store.getRecord(currentId, buffer, 0);
					if (name.equals(new String(buffer, 0, 8))) {
						return currentId;
					}
				} catch (Exception re) {
					// deleted or unreadable id, continue with the next one
				}
				currentId += 1;
			}
		} catch (Exception e) {
			GameThread.instance.log("getRecID(" + name + "): " + e.getMessage());
		}

		GameThread.instance.log("getRecID(" + name + "): no record");
		return -1;
	}

	protected byte[] readRecord(String name) {
		byte[] rec;

		try {
			int recId = findRecordId(name);
			// A missing tag gives id -1, so the size lookup throws and the method returns null.
			int len = store.getRecordSize(recId);

			byte[] buff = new byte[len];
			store.getRecord(recId, buff, 0);

			// The 8 tag bytes are stripped, so a 20-byte record yields a 12-byte payload.
			rec = new byte[len - 8];
			for (int i = 0; i < len - 8; i++)
				rec[i] = buff[i + 8];
		} catch (Exception e) {
			rec = null;
		}
		return rec;
	}

	protected void writeRecord(String name, byte[] data) {
		int recId = -1;
		boolean existed = false;
		try {
			int nextId = store.getNextRecordId();
			recId = ensureRecord(name);
			// A record created by ensureRecord gets an id at or above the next id read just
			// before. With nextId 5, a new record at id 5 counts as not existing.
			existed = recId < nextId;

			byte[] name_b = name.getBytes();
			byte[] bb = new byte[name_b.length + data.length];

			// Only the first 8 tag bytes are copied, which relies on the tag already being
			// normalized to 8 characters.
			for (int i = 0; i < 8; i++)
				bb[i] = name_b[i];

			for (int i = 0; i < data.length; i++)
				bb[i + 8] = data[i];

			if (store.getMaxSize() < bb.length) {
				throw new Exception("file is too big (" + bb.length + " vs max = " + store.getMaxSize() + ")");
			}
			store.setRecord(recId, bb, 0, bb.length);

		} catch (Exception e) {
			GameThread.instance.log("setRec(" + name + "): " + e.getMessage());
			// On failure a record created here is deleted; an existing one keeps its old payload.
			try {
				if (!existed)
					store.deleteRecord(recId);
			} catch (Exception naughty) {
			}
		}
	}

	protected void writeLong(String id, long value) {
		// Longs are stored as decimal text, which getLong reads back with Long.parseLong.
		writeRecord(id, String.valueOf(value).getBytes());
	}

	public String normalizeTag(String tag) {
		// Tags of any other length are logged but still used after padding or truncation.
		if (tag.length() != 8)
			GameThread.instance.log("validateRec(" + tag + "): ill-formed tag");

		// Short tags are padded with underscores and long ones cut to 8, so "news" becomes
		// "news____" and "highscore" becomes "highscor".
		while (tag.length() < 8)
			tag += "_";

		if (tag.length() > 1)
			tag = tag.substring(0, 8);

		return tag;
	}
}
