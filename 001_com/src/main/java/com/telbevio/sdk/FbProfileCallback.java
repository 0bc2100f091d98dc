/*
 * Turns a Graph API user into a UserProfile and hands it to the fragment's login listener. A null
 * user, which the callback gets when the request yields none, ends the call quietly. Properties
 * missing from the user come through as null.
 */
package com.telbevio.sdk;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.telbevio.sdk.social.fb.FbFragment;

public final class FbProfileCallback implements Request.GraphUserCallback {

	private FbFragment fragment;

	public FbProfileCallback(final FbFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCompleted(final GraphUser user, final Response response) {
		if (user == null) {
			return;
		}
		final UserProfile info = new UserProfile();
		info.email = (String) user.getProperty("email");
		info.name = user.getName();
		info.firstName = user.getFirstName();
		info.lastName = user.getLastName();
		info.gender = (String) user.getProperty("gender");
		info.birthday = user.getBirthday();

		// Without a listener the profile is dropped.
		if(FbFragment.getLoginListener(fragment) != null){
			FbFragment.getLoginListener(fragment).onProfileReceived(info);
		}

	}
}
