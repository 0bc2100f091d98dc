/*
 * Forwards text edits of a TextInputView to its notifyChanged. When the view's picker button is
 * clicked, it starts a PickContactTask; clicks on other views are ignored.
 */
package com.jalrorel.game.montezuma2;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class TextInputListener implements TextWatcher, View.OnClickListener {
    final TextInputView owner;

    TextInputListener(TextInputView view) {
        this(view, (byte) 0);
    }

    private TextInputListener(TextInputView view, byte flag) {
        this.owner = view;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.owner.notifyChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onClick(View view) {
        // The task starts while the owner's input lock is held, and the 10 ms sleep keeps the lock
        // briefly after starting it.
        synchronized (this.owner.input) {
            if (view == this.owner.pickerButton) {
                (new PickContactTask(this)).execute();
                SystemClock.sleep(10L);
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
