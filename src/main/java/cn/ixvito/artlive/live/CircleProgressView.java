/*
 * Draws a progress ring. onDraw paints a full grey circle, then a primary-coloured arc over it
 * whose sweep comes from mProgress. startAnimProgress moves mProgress from 0 to its target with a
 * linear ValueAnimator, and each animation frame calls invalidate so onDraw repaints. destroy
 * cancels that animator.
 */
package cn.ixvito.artlive.live;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import cn.ixvito.artlive.R;

/**
 * Ring that fills clockwise from the top as the progress (0 to 100) grows.
 */
public class CircleProgressView extends View
{
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private ValueAnimator mAnimator;

    public CircleProgressView(Context context)
    {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // 6 dp converted to pixels, e.g. a density of 3 gives an 18 px stroke; both paints share
        // this width.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(stroke);
        mBackPaint.setColor(ContextCompat.getColor(context, R.color.line_gray));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        // Only the progress arc has round ends; the grey ring is a closed circle and has no
        // visible ends.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Animates the ring from 0 to progress (out of 100, capped at 100) over durationMs.
     */
    public void startAnimProgress(int progress, int durationMs)
    {
        mAnimator = ValueAnimator.ofFloat(0, Math.min(progress, 100));
        mAnimator.setDuration(durationMs);
        // Linear, so the ring keeps pace with the countdown.
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation ->
        {
            // The animator was built with ofFloat, so the boxed value unboxes to a float between 0
            // and the capped target.
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    /**
     * Stops the animation.
     */
    public void destroy()
    {
        // mAnimator stays null until startAnimProgress has run once.
        if (mAnimator != null)
            mAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float stroke = mBackPaint.getStrokeWidth();
        // Half of a stroke lies outside the arc's rect, so the square shrinks by one stroke width
        // to keep the ring inside the view, e.g. a 200x300 view with an 18 px stroke gives size
        // 182, left 9 and top 59.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mRect.set(left, top, left + size, top + size);
        canvas.drawArc(mRect, 0, 360, false, mBackPaint);
        // -90 degrees starts the arc at twelve o'clock and a positive sweep runs clockwise, e.g.
        // mProgress 25 gives a 90-degree sweep.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100, false, mProgressPaint);
    }
}
