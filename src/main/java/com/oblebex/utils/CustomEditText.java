/*
 * Reports every key event to a listener before the input method handles it, such as the back key
 * pressed while the soft keyboard is open.
 */
package com.oblebex.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * - This edittext overrides the <u>onKeyPreIme</u> method
 * - All keyboard events are passed to the listener
 */

public class CustomEditText extends AppCompatEditText {

    private KeyImeChangeListener keyImeChangeListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onKeyEvent(event);
        }
        // Returning false leaves the event unconsumed, so the keyboard and the normal key handling
        // still receive it.
        return false;
    }

    /**
     * @param listener - receives key events
     */

    public void setKeyImeChangeListener(KeyImeChangeListener listener) {
        keyImeChangeListener = listener;
    }

    public interface KeyImeChangeListener {
        void onKeyEvent(KeyEvent event);
    }

}
