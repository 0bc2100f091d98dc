package com.telbevio.sdk;

/**
 * Интерфейс для провайдера пользовательских данных.
 *
 * В реализующем классе, заполнить реализации методов
 * данными по пользователю
 *
 */
public interface UserInfoProvider {

	/**
	 * UserProfile, filled from Facebook fields in FbProfileCallback, is passed as one.
	 */
	String getEmail();

	String getName();

	String getFirstName();

	String getLastName();

	GenderType getGenderType();

	BirthDate getAvatar();

	String getToken();
}
