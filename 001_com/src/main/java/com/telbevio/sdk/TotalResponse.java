/*
 * Total size reply: getLength reads "_l" from data, 0 if missing.
 */
package com.telbevio.sdk;

public class TotalResponse extends BaseResponse {

	/**
	 * Общий размер массива
	 */
	public final int getLength() {
		return data.optInt("_l");
	}
}
