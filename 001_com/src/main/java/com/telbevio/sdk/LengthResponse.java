/*
 * Array length reply: getLength reads "_l" from data, 0 if missing.
 */
package com.telbevio.sdk;

public class LengthResponse extends BaseResponse {

	/**
	 * Длина массива
	 */
	public final int getLength() {
		return data.optInt("_l");
	}
}
