package com.jalrorel.game.montezuma2;

/**
 * Reports to GameSession.onLicenseResult whether obj is the GameRes.YES instance itself. Any
 * Throwable is printed and swallowed.
 */
final class ValueCallback implements ObjectListener {

	@Override
	public void accept(Object obj) {
		try {
			if (obj == GameRes.YES) {
				GameSession.setDimmed(true);
			} else {
				GameSession.setDimmed(false);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
