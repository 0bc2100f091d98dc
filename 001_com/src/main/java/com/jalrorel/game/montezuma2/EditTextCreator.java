package com.jalrorel.game.montezuma2;

import android.widget.EditText;

/**
 * Runs on the UI thread. Assigning owner.editText ends the owner's wait in createEditText.
 */
class EditTextCreator implements Runnable {
    final EditTextField owner;

    EditTextCreator(EditTextField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.editText = new EditText(AppCtrl.activity);
    }
}
