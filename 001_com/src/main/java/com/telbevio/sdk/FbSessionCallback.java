/*
 * Session status callback: each state change is logged. Once the session is open, it asks the
 * fragment to request the user's profile. Otherwise it logs the exception, or an empty line when
 * there is none.
 */
package com.telbevio.sdk;

import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.telbevio.sdk.social.fb.FbFragment;

public final class FbSessionCallback implements Session.StatusCallback {

	private FbFragment fragment;

	private FbSessionCallback(final FbFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Only delegates; the byte is ignored.
	 */
	public FbSessionCallback(final FbFragment fragment, final byte unused) {
		this(fragment);
	}

	@Override
	public final void call(final Session session, final SessionState state, final Exception exception) {
		Log.e("FbFragment", "state=" + state.toString());

		if (session.isOpened()) {
			FbFragment.requestProfile(fragment, session);
		} else {
			Log.e("FbFragment", exception == null ? "" : exception.toString());
		}
	}
}
