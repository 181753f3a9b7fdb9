package com.example.shopkeeper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a week of sales as a pie: one slice for each day with an amount, its angle in proportion
 * to that amount's share of the week.
 */
public class PieChartView extends View {

    /** One colour a day, so that the slices tell the days apart. */
    private static final int[] DAY_COLOURS = {
            0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF00ACC1, 0xFF3949AB, 0xFF8E24AA};

    /**
     * Always seven days. A day's index also picks its colour in DAY_COLOURS.
     */
    private final int[] amounts = new int[7];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the week's amounts and redraws; a padded day comes with a null label and 0. */
    public void setData(String label1, int amount1, String label2, int amount2, String label3, int amount3,
                        String label4, int amount4, String label5, int amount5, String label6, int amount6,
                        String label7, int amount7) {
        int[] week = {amount1, amount2, amount3, amount4, amount5, amount6, amount7};
        // Copied into the kept array, so the caller's values are held while the labels are not
        // kept.
        System.arraycopy(week, 0, amounts, 0, week.length);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A long total, so that seven large int amounts cannot overflow the sum.
        long total = 0;
        for (int amount : amounts) {
            // Zero and negative amounts get no slice and count nothing, so the drawn sweeps add up
            // to exactly 360.
            if (amount > 0) {
                total += amount;
            }
        }
        // Nothing is drawn without a positive amount, which also keeps the division below off
        // zero.
        if (total == 0) {
            return;
        }
        // The pie uses a square centred in the view, so it stays round when the view is not
        // square.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        // drawArc counts degrees clockwise from three o'clock, so -90 starts the first slice at
        // twelve o'clock.
        float start = -90;
        for (int day = 0; day < amounts.length; day++) {
            if (amounts[day] > 0) {
                // For example, amounts 250 and 750 give 360 * 250 / 1000 = 90 and 270 degrees.
                float sweep = 360f * amounts[day] / total;
                paint.setColor(DAY_COLOURS[day]);
                canvas.drawArc(bounds, start, sweep, true, paint);
                start += sweep;
            }
        }
    }
}
