package com.jalrorel.game.montezuma2;

/**
 * Reports to DialogHelper.handleResult whether obj is the GameRes.YES instance itself. Any
 * Throwable is printed and swallowed.
 */
final class ValueCallback implements ObjectListener {

	@Override
	public void accept(Object obj) {
		try {
			if (obj == GameRes.YES) {
				DialogHelper.handleResult(true);
			} else {
				DialogHelper.handleResult(false);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
