/*
 * A finger-drawn signature pad in which each touch event extends one shared Path. onDraw strokes
 * that path with the paint set up in the constructor, and getPanelBitmap redraws the same path
 * onto a white bitmap. The drawn flag turns true only on a move, so a plain tap, which adds just a
 * moveTo, leaves the pad counting as empty. clearPanel resets both the path and the flag.
 */
package cn.ixvito.artlive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger draws black strokes.
 */
public class SignView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean drawn;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Four density-independent pixels: on a density-2 screen the stroke is 8 pixels wide.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            path.lineTo(event.getX(), event.getY());
            drawn = true;
            invalidate();
        }
        // Returning true for every action, including the down, keeps the later move events coming
        // to this view.
        return true;
    }

    // The strokes on white as a new bitmap (the caller may recycle it), null until something is drawn
    public Bitmap getPanelBitmap() {
        if (!drawn) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    public void clearPanel() {
        path.reset();
        drawn = false;
        invalidate();
    }
}
