/*
 * Draws a ring-shaped progress indicator: a light grey full circle with a white arc over it,
 * proportional to progress over max. Setters may be called from any thread, because they store the
 * value under the view's lock and request a redraw through postInvalidate. onDraw reads the values
 * under the same lock.
 */
package com.welvitec.app.comic.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，图片下载时显示进度
 */
public class CircleProgressBar extends View {

    private Paint mPaint;
    private RectF mOval;
    private int mMax = 100;
    private int mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        // Stroke is 4 dp converted to pixels, for example 8 px at density 2.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        mOval = new RectF();
    }

    public synchronized void setMax(int max) {
        mMax = max;
        postInvalidate();
    }

    /**
     * 可在下载线程中调用
     */
    public synchronized void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float stroke = mPaint.getStrokeWidth();
        // Radius leaves a stroke-width margin inside the smaller side: a 100 by 80 view with an 8
        // px stroke gives radius 32 around centre (50, 40), and a view too small for a ring draws
        // nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The arc starts at the top (-90 degrees) and sweeps clockwise; progress 25 of max 100
        // gives 90 degrees, and a max of zero or less draws no arc.
        float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
        canvas.drawArc(mOval, -90, sweep, false, mPaint);
    }
}
