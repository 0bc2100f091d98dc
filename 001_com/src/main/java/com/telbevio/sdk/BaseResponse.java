package com.telbevio.sdk;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {

	private static final JSONObject defaults = new JSONObject();

	static {
		try {
			defaults.put("_e", -268435457);
		} catch (final JSONException ignored) {
		}
	}

	public String key;

	//errorCode = 0 означает, что ошибок нет
	@SerializedName("_e")
	private int errorCode = 0;

	@SerializedName("_t")
	private String errorMessage = null;

	private JSONObject meta = null;
	protected JSONObject data = null;

	public final void setKey(final String key) {
		this.key = key;
	}

	/**
	 * key must be set before parse, because the payload is looked up under it.
	 */
	public void parse(final JSONObject object) {
		this.meta = object.optJSONObject("meta");
		this.data = object.optJSONObject(key);

		if (this.data != null) {
			// Проверить ошибки, если есть и data
			this.errorCode = data.optInt("_e", 0);
			this.errorMessage = data.optString("_t", null);
		}
	}

	/**
	 * Возвращает элемент meta
	 *
	 * @return Дополнительная информация.
	 */
	public final JSONObject getMeta() {
		return meta;
	}


	/**
	 * Возвращает данные ответа, найденные по ключу.
	 *
	 * @return JSON
	 */
	public final JSONObject getData() {
		return data;
	}


	/**
	 * Получить код ошибки.
	 *
	 * @return Код ошибки.
	 */
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * Получить текст ошибки.
	 *
	 * @return Текст ошибки.
	 */
	public final String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Операция завершилась без ошибок.
	 *
	 * @return Значение true, если нет ошибок.
	 */
	public final boolean isSuccess() {
		return this.errorCode == 0;
	}

	/**
	 * Операция завершилась ошибкой.
	 *
	 * @return Значение true, если есть ошибки.
	 */
	public final boolean isError() {
		return !isSuccess();
	}

}
