/*
 * Opens app assets and, when asked, decodes them: each byte read is combined with a cycling key
 * byte through cipher.mixBytes, and the decoded copy is wrapped by cipher.wrapStream. The key and
 * cipher are static, so all callers share them and the key changes between calls; setCipher must
 * supply a cipher before any decoding open.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ObfuscatedAssets extends GameScreen {
	private static byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	private static Widget2 cipher = null;

	public static Object getKey() {
		return key;
	}

	public static Object getCipher() {
		return cipher;
	}

	public static Object setCipher(Object obj) {
		cipher = (Widget2) obj;
		return obj;
	}

	public static InputStream openAsset(String fileName, boolean decrypt)
			throws IOException {
		InputStream stream = null;
		stream = AppCtrl.activity.getAssets().open(fileName);

		if (decrypt) {
			try {
				key = cipher.makeKey(fileName);
			} catch (Exception ex) {
				// on failure the previous key stays in use
			}
			byte[] keyBytes = key;

			if (keyBytes == null) {
				return null;
			}

			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(
					stream.available());
			int bytesRead = 0;
			int offset = 0;

			do {
				bytesRead = stream.read();

				if (bytesRead == -1) {
					break;
				}

				// The offset walks the key cyclically: with an 8-byte key the ninth input byte
				// uses key[0] again.
				byte maskedByte = (byte) (bytesRead & 255);
				byte unmixedByte = (byte) cipher.mixBytes(maskedByte, keyBytes[offset]);
				byteOutputStream.write(unmixedByte);

				if (offset + 1 < keyBytes.length) {
					offset++;
				} else {
					offset = 0;
				}
			} while (true);

			stream.close();

			// Shifts key bytes 4 to 6 down one place inside the shared array, so a later call
			// whose makeKey fails reuses this altered key; index 6 is read, so the key needs at
			// least seven bytes.
			for (int index = 3; index < 6; index++) {
				keyBytes[index] = keyBytes[index + 1];
			}
			stream = cipher.wrapStream(new ByteArrayInputStream(
					byteOutputStream.toByteArray()));
		}

		return stream;
	}
}
