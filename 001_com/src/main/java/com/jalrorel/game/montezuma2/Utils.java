package com.jalrorel.game.montezuma2;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Vector;

/**
 * Static helpers of the wrapper: logging, sleeping, record store records, HTTP requests, the
 * keyed coding of saved strings, device ids and the buffers of the GL renderer.
 */
public final class Utils {

	/** Set by Bootstrap from the game's configuration; null when it configures none. */
	public static String cachedString = null;
	/** Answer and open dialog of a yes/no dialog (see DialogClickListener). */
	public static boolean busy = false;
	public static AlertDialog dialog = null;

	/** Marks a null string that went through writeUTF. */
	private static final String NULL_MARKER = "_1dRe3seTv3_";
	private static final long HTTP_TIMEOUT = 30000L;

	private Utils() {
	}

	public static void logMessage(String message, boolean error) {
		if (error) {
			Log.e("Game", "" + message);
		} else {
			Log.d("Game", "" + message);
		}
	}

	public static void logDebugObject(String message, boolean error, Throwable t) {
		logMessage(message + " " + Log.getStackTraceString(t), error);
	}

	public static void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static void collectGarbage() {
		System.gc();
	}

	public static void closeResource(Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
		}
	}

	public static void closeRecordStore(RecordStore rs) {
		try {
			if (rs != null) rs.close();
		} catch (Exception e) {
		}
	}

	public static void deleteRecordStore(String name) {
		try {
			RecordStore.deleteStore(name);
		} catch (Exception e) {
		}
	}

	/** Replaces the store by one holding data as its only record. */
	public static void saveRecord(String name, byte[] data) throws StoreException {
		deleteRecordStore(name);
		RecordStore rs = RecordStore.open(name, true);
		try {
			rs.addRecord(data, 0, data.length);
		} finally {
			closeRecordStore(rs);
		}
	}

	/** The first record of the store, or null when the store does not exist. */
	public static GameDataInput openResourceStream(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.open(name, false);
			return new GameDataInput(new java.io.ByteArrayInputStream(rs.readRecord(1)));
		} catch (Exception e) {
			return null;
		} finally {
			closeRecordStore(rs);
		}
	}

	public static String encodeNullable(String s) {
		return s == null ? NULL_MARKER : s;
	}

	public static String decodeNullable(String s) {
		return NULL_MARKER.equals(s) ? null : s;
	}

	/** Modified UTF-8 of s, with or without its two-byte length. */
	public static byte[] toUtfBytes(String s, boolean withLength) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeUTF(s);
		} catch (IOException e) {
			return null;
		}
		byte[] data = bytes.toByteArray();
		if (withLength) return data;
		byte[] out = new byte[data.length - 2];
		System.arraycopy(data, 2, out, 0, out.length);
		return out;
	}

	public static String fromUtfBytes(byte[] data, boolean withLength) {
		return TextFont.decodeModifiedUtf(data, withLength);
	}

	/** Each byte XORed with the key, as two hex digits. */
	public static String toHexString(byte[] data, int key) {
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			String h = Integer.toHexString((data[i] ^ key) & 0xFF);
			if (h.length() < 2) sb.append('0');
			sb.append(h);
		}
		return sb.toString();
	}

	/** Reverses toHexString; the flag is kept from the callers' form and changes nothing. */
	public static byte[] fromHexString(String hex, int key, boolean flag) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) ^ key);
		}
		return out;
	}

	public static String getDeviceIdFromProperties() {
		String id = null;
		try {
			id = Settings.Secure.getString(AppCtrl.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return id == null ? "" : id;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static byte[] sendHttpRequest(String url, String method, byte[] body) throws IOException {
		return readHttpResponse(url, method, body, null);
	}

	/** Runs the request on its own thread and gives up after HTTP_TIMEOUT ms. */
	public static byte[] sendHttpRequestWithTimeout(String url, String method, byte[] body, String[][] headers) throws Exception {
		BlockingResult result = new BlockingResult();
		new Thread(new HttpRequestTask(url, method, body, headers, result)).start();
		Object[] pair = (Object[]) result.waitForResult(HTTP_TIMEOUT);
		if (pair == null) throw new IOException("timeout: " + url);
		if (pair[1] != null) throw (Exception) pair[1];
		return (byte[]) pair[0];
	}

	/** The response body; headers are {name, value} pairs. */
	public static byte[] readHttpResponse(String url, String method, byte[] body, String[][] headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (headers != null) {
				for (int i = 0; i < headers.length; i++) {
					conn.setRequestProperty(headers[i][0], headers[i][1]);
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = conn.getInputStream();
			try {
				return new GameDataInput(in).readAll();
			} finally {
				closeResource(in);
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Breaks text into lines no wider than width, after a break char where one is on the line. */
	public static Vector wrapText(String text, TextFont font, int width, char[] breaks) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = start + 1;
			while (end < text.length() && font.measureWidth(text.substring(start, end + 1)) <= width) {
				end++;
			}
			if (end < text.length()) {
				for (int i = end - 1; i > start; i--) {
					if (new String(breaks).indexOf(text.charAt(i)) >= 0) {
						end = i + 1;
						break;
					}
				}
			}
			lines.addElement(text.substring(start, end));
			start = end;
		}
		return lines;
	}

	public static IntBuffer allocateIntBuffer(int size) {
		return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}

	/**
	 * Mirror and rotation of a J2ME transform code (as in AbstractGraphics.setImageTransform),
	 * shifted so a width x height box maps back to the origin.
	 */
	public static Matrix createOrientationMatrix(int transform, int width, int height) {
		Matrix m = new Matrix();
		if (transform == 1 || transform == 2 || transform == 4 || transform == 7) {
			m.preScale(-1.0f, 1.0f);
		}
		if (transform == 5 || transform == 7) {
			m.postRotate(90f);
		} else if (transform == 1 || transform == 3) {
			m.postRotate(180f);
		} else if (transform == 4 || transform == 6) {
			m.postRotate(270f);
		}
		android.graphics.RectF box = new android.graphics.RectF(0, 0, width, height);
		m.mapRect(box);
		m.postTranslate(-box.left, -box.top);
		return m;
	}
}
