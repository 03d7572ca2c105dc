/*
 * Measures the soft keyboard's height through an invisible popup that is zero pixels wide, full
 * height and resizes with the keyboard. On every layout pass its visible frame shows how much of
 * the screen the keyboard covers. The result is passed to heightListener, 0 when the keyboard is
 * hidden, and the last non-zero height is kept separately for portrait and landscape.
 */
package com.oblebex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblebex.callbacks.CodeCallback;
import com.oblebex.statusandpictures.R;

/**
 * - A custom popup window
 * - When the keypad opens, the background can be resized
 * - The listener returns the height and alters the layout therefore
 */
public final class SoftKeyboardPopup extends PopupWindow {

    public View parentView;
    private View contentView;
    private Activity activity;

    private int portraitKeyboardHeight;
    private int landscapeKeyboardHeight;

    public CodeCallback heightListener;

    public SoftKeyboardPopup(Activity context) {
        super(context);

        activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow, null, false);
        setContentView(contentView);

        // ADJUST_RESIZE makes the popup's window shrink when the keyboard opens, which is what
        // lets getWindowVisibleDisplayFrame see it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        parentView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering the activity, while MATCH_PARENT height spans
        // the whole screen to be measured.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public final void onGlobalLayout() {
                if (contentView != null) {

                    Point screenSize = new Point();
                    activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

                    Rect rect = new Rect();
                    contentView.getWindowVisibleDisplayFrame(rect);

                    int orientation = activity.getResources().getConfiguration().orientation;
                    // Example: a 1920-pixel screen with the visible frame ending at 1100 gives
                    // 820; with no keyboard the frame reaches the bottom and the result is 0.
                    int keyboardHeight = screenSize.y - rect.bottom;

                    if (keyboardHeight == 0) {
                        notifyKeyboardHeight(0);
                    } else {
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            portraitKeyboardHeight = keyboardHeight;
                            notifyKeyboardHeight(portraitKeyboardHeight);
                        } else {
                            landscapeKeyboardHeight = keyboardHeight;
                            notifyKeyboardHeight(landscapeKeyboardHeight);
                        }
                    }
                }
            }
        });

    }

    private void notifyKeyboardHeight(int keyboardHeight) {
        // heightListener is a public field, so it may be null until assigned; heights found before
        // then are dropped.
        if (heightListener != null) {
            heightListener.onCode(keyboardHeight);
        }
    }

}
