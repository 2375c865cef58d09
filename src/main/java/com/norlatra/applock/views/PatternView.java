/*
 * A 3x3 pattern input. Touch events map the finger's position to a cell and record each cell once,
 * in order. Lifting the finger reports the sequence, and onDraw paints the dots and joining lines
 * from the same record. The cells stay after reporting, so the pattern stays visible until clear()
 * or the next touch down.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots, numbered 1 to 9 row by row, that the finger joins. Lifting the finger hands
 * the joined cells' numbers, in order, to the listener.
 */
public class PatternView extends View {
    public interface OnPatternListener {
        void onPatternDrawn(String pattern);
    }

    /**
     * The digits '1' to '9' in the order touched; no digit appears twice.
     */
    private final StringBuilder cells = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clear() {
        cells.setLength(0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch starts a new pattern; the down event then falls through below and adds the
        // cell under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cells.setLength(0);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Lifting the finger without having joined any cell reports nothing, and the lift
            // point itself is never added.
            if (cells.length() > 0 && listener != null) {
                listener.onPatternDrawn(cells.toString());
            }
        } else {
            // Example on a 300x300 view: a touch at (250, 50) gives column 2 and row 0, so the
            // cell is '1' + 2 = '3'.
            int column = (int) (event.getX() * 3 / getWidth());
            int row = (int) (event.getY() * 3 / getHeight());
            char cell = (char) ('1' + row * 3 + column);
            // Positions outside the grid and cells already joined are ignored, so a pattern holds
            // one to nine distinct digits.
            if (column >= 0 && column < 3 && row >= 0 && row < 3 && cells.indexOf(String.valueOf(cell)) < 0) {
                cells.append(cell);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot's diameter is a sixth of the shorter side, and lines are half a radius wide.
        float radius = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.parseColor("#4FC3F7"));
        // Lines are drawn before the dots so the dots cover the line ends; joined dots take the
        // line colour and the others a second colour.
        for (int i = 1; i < cells.length(); i++) {
            canvas.drawLine(x(cells.charAt(i - 1)), y(cells.charAt(i - 1)), x(cells.charAt(i)), y(cells.charAt(i)), paint);
        }
        for (char cell = '1'; cell <= '9'; cell++) {
            paint.setColor(Color.parseColor(cells.indexOf(String.valueOf(cell)) < 0 ? "#90A4AE" : "#4FC3F7"));
            canvas.drawCircle(x(cell), y(cell), radius, paint);
        }
    }

    private float x(char cell) {
        // Cell centres sit at 1/6, 3/6 and 5/6 of the side: for '3', (2 % 3 * 2 + 1) = 5, giving
        // 250 on a 300-wide view, which matches the touch example.
        return ((cell - '1') % 3 * 2 + 1) * getWidth() / 6f;
    }

    private float y(char cell) {
        return ((cell - '1') / 3 * 2 + 1) * getHeight() / 6f;
    }
}
