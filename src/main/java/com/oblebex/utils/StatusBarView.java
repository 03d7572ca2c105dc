/*
 * Acts as a spacer as tall as the status bar, taking its height from the window insets it
 * receives.
 */
package com.oblebex.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

/**
 * - A custom view that takes the height of the status bar and sets it as its own height
 */
public class StatusBarView extends View {

   private int statusBarHeight;

   public StatusBarView(Context context, AttributeSet attrs) {
       super(context, attrs);
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           // Laying out as fullscreen lets the window draw behind the status bar, so this view
           // receives the top inset.
           setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
       }
   }

   @Override
   public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           statusBarHeight = windowInsets.getSystemWindowInsetTop();
           windowInsets = windowInsets.consumeSystemWindowInsets();
       }
       return windowInsets;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // Until insets arrive, and always before Lollipop, statusBarHeight is 0, so the view
       // measures zero height.
       setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), statusBarHeight);
   }

}
