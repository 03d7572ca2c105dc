package c.a.a.a.b;

import android.view.View;

/**
 * Stand-in for the showcase-hint library's listener (c.a.a.a.b.a_2), written from HomeTabListener:
 * told the target view once its hint is dismissed.
 */
public interface a_2 {
    void a(View view);
}
