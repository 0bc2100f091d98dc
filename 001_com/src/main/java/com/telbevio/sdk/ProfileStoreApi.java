/*
 * Access to the stored session id and the user and avatar JSON strings.
 */
package com.telbevio.sdk;

public interface ProfileStoreApi {
	String getSessionId();
	void setSessionId(final String session_id);
	String getUserObject();
	void setUserObject(final String dataJSON);
	void clear();
	void setAvatarObject(final String dataJSON);
	String getAvatarObject();
}
