package com.telbevio.sdk.ui;

import android.content.Context;
import android.os.IBinder;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telbevio.sdk.OnCompleteListener;

/**
 * This layout switches between two states: read only and edit mode.
 * On click event edit mode turns on, when focus is lost edit mode turns off.
 */
public class EditSwitcher extends ViewSwitcher implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnKeyListener {
    
    /** Input method manager to hide/show keyboard. */
    private InputMethodManager inputMethodManager;
    
    /** Listener notified when editing completes. */
    private OnCompleteListener completeListener;
    
    /** True while a key press is ending the edit, so the focus loss it causes does not notify again. */
    private boolean completingByKey;
    
    /**
     * {@inheritDoc}.
     */
    public EditSwitcher(final Context context) {
        super(context);
        init(context, null);
    }
    
    /**
     * {@inheritDoc}.
     */
    public EditSwitcher(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Sets the "read only" mode text.
     * @param text      the text.
     */
    public void setText(final CharSequence text) {
        // Child 0 is the TextView added first in init; child 1 is the EditText.
        TextView child = (TextView) getChildAt(0);
        child.setText(text);
    }
    
    /**
     * Sets the edit completion listener.
     * @param l      the listener.
     */
    public void setOnCompleteListener(final OnCompleteListener l) {
        completeListener = l;
    }
    
    @Override
    public void onClick(final View v) {
        // From read-only mode this shows the EditText. Focusing it fires onFocusChange with
        // hasFocus true, which copies the text in and opens the keyboard.
        showNext();
        View current = getCurrentView();
        current.requestFocus();
    }
    
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Only the EditText gets this listener, so the cast holds.
        EditText editText = (EditText) v;
        if (!hasFocus) {
            String text = editText.getText().toString();
            TextView textView = (TextView) getChildAt(0);
            textView.setText(text);

            IBinder binder = editText.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(binder, 0);
            // ViewSwitcher wraps around, so showNext from the EditText returns to the TextView.
            showNext();
            
            if (completeListener != null && !completingByKey) {
                completeListener.onComplete(editText.getText());
            }
        } else {
            TextView textView = (TextView) getChildAt(0);
            CharSequence text = textView.getText();
            editText.setText(text);
            // The cursor goes to the end; for example, after "abc" it sits at position 3.
            editText.setSelection(text.length());
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Only the key release counts, so one press completes once. Returning false lets the
        // EditText still handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_MENU) && event.getAction() == KeyEvent.ACTION_UP) {
            EditText editText = (EditText) v;
            if (completeListener != null) {
                completeListener.onComplete(editText.getText());
            }
            completingByKey = true;
            try {
                reset();
            } finally {
                completingByKey = false;
            }
        }
        return false;
    }

    /**
     * Initial model initialization.
     * 
     * @param context    the current context.
     * @param attrs      view attributes.
     */
    private void init(final Context context, final AttributeSet attrs) {
        // Both children get the same attrs, so XML text attributes apply in both modes.
        TextView static1 = new TextView(context, attrs);
        addView(static1);
        EditText edit = new EditText(context, attrs);
        edit.setOnFocusChangeListener(this);
        edit.setOnKeyListener(this);
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
        addView(edit);
        setOnClickListener(this);

        Context myContext = getContext();
        inputMethodManager = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
