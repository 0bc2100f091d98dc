package com.telbevio.sdk;

public class ResultResponse extends BaseResponse {

	/**
	 * Результат в виде строки
	 *
	 * @return Строка
	 */
	public final String getResult() {
		// An empty string when "_r" is missing; a non-string value comes back as its text.
		return data.optString("_r");
	}

}
