package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the BoxedVertical seek bar, written from the app's calls: a box filled from the
 * bottom up to its value, set by dragging. a_2 stands for its listener: a(int) on a new value,
 * a() when a drag starts, b() when it ends.
 */
public class BoxedVertical extends View {

    public interface a_2 {
        void a(int value);

        void a();

        void b();
    }

    int min = 5, max = 50, value = 15;
    a_2 listener;
    Paint backgroundPaint = new Paint(), fillPaint = new Paint();

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.WHITE);
    }

    public void setOnBoxedPointsChangeListener(a_2 listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        float top = getHeight() - getHeight() * (value - min) / (float) (max - min);
        canvas.drawRect(0, top, getWidth(), getHeight(), fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.a();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.b();
                return true;
        }
        if (getHeight() > 0) {
            setValue(min + Math.round((max - min) * (getHeight() - event.getY()) / getHeight()));
            if (listener != null) listener.a(value);
        }
        return true;
    }
}
