package com.telbevio.sdk;

/**
 * Интерфейс обратного вызова для данных получения профиля пользователя
 * Для пользователя сдк
 */

public interface ProfileListener {

	/**
	 * FbProfileCallback calls this only when the fragment has a login listener.
	 */
	void onProfileReceived(UserInfoProvider userProfile);
}
