/*
 * Draws a horizontal row of filled dots and animates one highlighted dot that bounces from end to
 * end. A Handler runs tickRunnable every 300 ms, and each tick moves currentDot by direction,
 * reverses at the ends and calls invalidate so that onDraw repaints the row. restartAnimation
 * resets the position and restarts the tick chain. It runs from every constructor and again on
 * attach, and detaching stops the chain.
 */
package com.telsalor.labs.Antsonscreenfunnyjoke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {

    private float radius;
    private int height;
    private int width;

    private int dotCount = 4;

    private Handler handler = new Handler();

    /**
     * Traced with four dots from a restart at -1 with direction 1, the highlight goes 0, 1, 2, 3.
     * The next step reaches 4, which is past the end, so it lands on 2 going back, then 1 and 0,
     * and -1 bounces to 1 going forward.
     */
    private Runnable tickRunnable = new Runnable() {
        public void run() {
            // move the highlighted dot, bouncing at both ends
            currentDot += direction;

            if (currentDot < 0) {
                currentDot = 1;
                direction = 1;
            }
            // Not an else: with a single dot the low bounce lands past the end too.
            if (currentDot > dotCount - 1) {
                if (dotCount - 2 >= 0) {
                    currentDot = dotCount - 2;
                    direction = -1;
                } else {
                    currentDot = 0;
                    direction = 1;
                }
            }

            // redraw and schedule the next tick
            invalidate();
            // The tick keeps posting itself every 300 ms until the view is detached.
            handler.postDelayed(tickRunnable, 300);
        }
    };

    /**
     * restartAnimation sets this to -1, and the first tick adds direction before drawing. That
     * tick shows dot 0 if direction is 1, or goes to -2 and bounces to dot 1 if direction was left
     * at -1.
     */
    private int currentDot = 0;

    private Paint paintDotInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintDotActive = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int dotSpacing = 7;
    private int direction = 1;

    public DotsProgressBar(Context context) {
        super(context);
        initialize(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        radius = context.getResources().getDimension(R.dimen.circle_indicator_radius);

        paintDotActive.setStyle(Paint.Style.FILL);
        paintDotActive.setColor(getResources().getColor(R.color.dots));
        paintDotInactive.setStyle(Paint.Style.FILL);
        paintDotInactive.setColor(getResources().getColor(R.color.dotsW));

        restartAnimation();
    }

    /**
     * This only stores the count, and the next tick redraws with it. If the highlight is now past
     * the last dot, that tick bounces it back inside.
     */
    public void setDotsCount(int count) {
        dotCount = count;
    }

    public void restartAnimation() {
        currentDot = -1;

        // Clearing pending ticks first keeps a single chain alive. Without it, the posts from the
        // constructor and from attaching would both repost, and the dot would move twice every 300
        // ms.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // we need to measure the size
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast applies to radius before the doubling, so a radius of 5.5 gives 10 plus top and
        // bottom padding. The width is the spec size, whatever its mode.
        height = (int) radius * 2 + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(width, height);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // calculate left
        float left = (width - (dotCount * radius * 2) - (dotCount - 1) * dotSpacing) / 2;
        float y = height / 2;

        for (int i = 0; i < dotCount; i++) {
            if (i == currentDot) {
                canvas.drawCircle(left, y, radius, paintDotActive);
            } else {
                canvas.drawCircle(left, y, radius, paintDotInactive);
            }

            left += ((radius * 2) + dotSpacing);
        }
    }
}
