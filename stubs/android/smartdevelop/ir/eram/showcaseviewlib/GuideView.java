package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Stand-in for the showcase-hint library's hint view (GuideView) and its Builder, written
 * from the calls of HomeFragment and HomeTabListener: a dimmed overlay over the window that rings
 * the target view and shows a title and text beside it. The tap chosen by the dismiss setting
 * removes it and tells the listener the target.
 */
public class GuideView extends FrameLayout {
    private final View target;
    private final Gravity gravity;
    private final DismissType dismissType;
    private final GuideListener listener;
    private final LinearLayout box;
    private final Paint dimPaint = new Paint();
    private final Paint ringPaint = new Paint();
    private final Rect targetRect = new Rect();

    GuideView(Builder builder) {
        super(builder.context);
        target = builder.targetView;
        gravity = builder.gravity;
        dismissType = builder.dismissType;
        listener = builder.guideListener;
        setWillNotDraw(false);
        // The overlay is a plain rectangular dim and ring, with no indicator line between the
        // target and the box as the library draws.
        dimPaint.setColor(0xB0000000);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);

        box = new LinearLayout(builder.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(24, 16, 24, 16);
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        TextView text = new TextView(builder.context);
        text.setText(builder.contentText);
        text.setTextColor(Color.DKGRAY);
        box.addView(title);
        box.addView(text);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the hint over the activity's window. */
    public final void show() {
        ViewGroup root = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // The overlay appears at once, without the fade-in that the library's show plays.
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onDismiss(target);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The target's place relative to this overlay; the box goes below it, or above when it
        // does not fit below.
        int[] own = new int[2];
        int[] at = new int[2];
        getLocationInWindow(own);
        if (target != null) {
            target.getLocationInWindow(at);
            targetRect.set(at[0] - own[0], at[1] - own[1],
                    at[0] - own[0] + target.getWidth(), at[1] - own[1] + target.getHeight());
        }
        int width = right - left;
        int boxWidth = box.getMeasuredWidth();
        int boxHeight = box.getMeasuredHeight();
        int x = gravity == Gravity.center ? (width - boxWidth) / 2 : targetRect.centerX() - boxWidth / 2;
        x = Math.max(0, Math.min(x, width - boxWidth));
        int y = targetRect.bottom + 16;
        if (y + boxHeight > bottom - top) {
            y = Math.max(0, targetRect.top - 16 - boxHeight);
        }
        box.layout(x, y, x + boxWidth, y + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dims everything but the target, then rings it.
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, targetRect.top, dimPaint);
        canvas.drawRect(0, targetRect.bottom, w, h, dimPaint);
        canvas.drawRect(0, targetRect.top, targetRect.left, targetRect.bottom, dimPaint);
        canvas.drawRect(targetRect.right, targetRect.top, w, targetRect.bottom, dimPaint);
        canvas.drawRect(targetRect, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean inBox = x >= box.getLeft() && x <= box.getRight() && y >= box.getTop() && y <= box.getBottom();
            // Here a tap on the target only dismisses the hint, whereas the library also performs
            // the target's click.
            if (dismissType == DismissType.targetView ? targetRect.contains(x, y)
                    : dismissType != DismissType.outside || !inBox) {
                dismiss();
            }
        }
        // The overlay takes every touch while it is shown.
        return true;
    }

    /** Builds the hint from its target view, title, text, gravity, dismiss setting and listener. */
    public static class Builder {
        private final Context context;
        private View targetView;
        private String title;
        private String contentText;
        private Gravity gravity = Gravity.auto;
        private DismissType dismissType = DismissType.anywhere;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
