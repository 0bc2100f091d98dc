/*
 * Handler created on the error dialog thread; a message with what 1 quits that thread's looper,
 * which ends Looper.loop in ErrorDialogThread.
 */
package com.jalrorel.game.montezuma2;

import android.os.Handler;
import android.os.Message;

class ErrorDialogHandler extends Handler {
	final ErrorDialogThread thread;
	
	ErrorDialogHandler(ErrorDialogThread thread) {
		this.thread = thread;
	}
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: //Quit
            getLooper().quit();
        	break;
        }
    }	
}
