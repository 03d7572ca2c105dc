package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

/**
 * Stand-in for the showcase-hint library's listener, written from HomeTabListener: told the target
 * view once its hint is dismissed.
 */
public interface GuideListener {
    void onDismiss(View view);
}
