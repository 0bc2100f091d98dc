package com.jalrorel.game.montezuma2;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class EditTextListener implements TextWatcher, View.OnClickListener {
    final EditTextField owner;

    EditTextListener(EditTextField owner) {
        this.owner = owner;
    }

    
    @Override
    public void onClick(View v) {
        // Acts only on the contact picker button. The contact lookup runs asynchronously.
        synchronized(owner.editText) {
            if (v == owner.button) {
                new ContactPickerTask(this).execute();
                SystemClock.sleep(10);
            }
        }
    }

    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public void    onTextChanged(CharSequence s, int start, int before, int count) { }
    /**
     * Fires on every change, including setText calls from code.
     */
    @Override
    public void   afterTextChanged(Editable s) { owner.notifyParent(); }

}
