package com.telbevio.sdk;

/**
 * Hears that a field's edit is done, with its text.
 */
public interface OnCompleteListener {
    void onComplete(CharSequence text);
}
