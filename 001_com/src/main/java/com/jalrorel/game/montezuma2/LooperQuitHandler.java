/*
 * Handler that quits the looper it runs on when a message with what 0 arrives; it ignores other
 * messages.
 */
package com.jalrorel.game.montezuma2;

import android.os.Handler;
import android.os.Message;

class LooperQuitHandler extends Handler
{
	final AlertDialogThread owner;

	LooperQuitHandler(AlertDialogThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == 0)
			getLooper().quit();
	}
}
