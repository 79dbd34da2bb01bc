/*
 * Collects a pattern from touch input and draws it. ACTION_DOWN clears the last pattern, and
 * addCellAt maps each touch position to a grid cell. A dot joins only once, tracked in selected
 * beside the ordered pattern list. ACTION_UP hands a copy of the list to the listener, which may
 * then mark it wrong or clear it. onDraw reads the same state, colouring by the wrong flag and
 * hiding the stroke in stealth mode.
 */
package com.melterex.crookcatches.ui.PatternLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A 3 x 3 grid of dots; the user joins dots with one stroke to draw a pattern. */
public class PatternView extends View {

    /**
     * Grid side; row * SIZE + column gives each cell an index from 0 to 8, which PatternHelper
     * hashes.
     */
    public static final int SIZE = 3;

    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * pattern keeps drawing order, while selected answers "already joined?" per cell; clearPattern
     * resets both together.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean inStealthMode;
    private boolean wrong;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(12);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    /** Shows the drawn pattern in red until the next stroke. */
    public void setWrong() {
        wrong = true;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) java.util.Arrays.fill(row, false);
        wrong = false;
        invalidate();
    }

    /**
     * Centres split the size into thirds: on a 300 px wide view, columns 0, 1 and 2 give x = 50,
     * 150 and 250.
     */
    private float cellCenterX(int column) {
        return getWidth() * (column + 0.5f) / SIZE;
    }

    private float cellCenterY(int row) {
        return getHeight() * (row + 0.5f) / SIZE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                // falls through: the first touch may already hit a dot
            case MotionEvent.ACTION_MOVE:
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addCellAt(event.getX(), event.getY());
                // The listener gets a copy, so the next ACTION_DOWN clearing the list doesn't
                // change a pattern it kept. A stroke that hit no dot is not reported.
                if (!pattern.isEmpty() && listener != null) listener.onPatternDetected(new ArrayList<>(pattern));
                return true;
            default:
                return true;
        }
    }

    /** A dot is hit within a third of a cell from its center. */
    private void addCellAt(float x, float y) {
        // Math.max(..., 1) avoids dividing by zero before layout. On a 300 x 300 view, a touch at
        // (160, 40) maps to column 1, row 0. Touches past the edges fail the range check, and a
        // dot already joined is skipped.
        int column = (int) (x * SIZE / Math.max(getWidth(), 1));
        int row = (int) (y * SIZE / Math.max(getHeight(), 1));
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE || selected[row][column]) return;
        // The hit radius is a third of a cell: 300 / 9 ≈ 33.3 px. The touch at (160, 40) is about
        // 14 px from the centre (150, 50), so it joins.
        float radius = Math.min(getWidth(), getHeight()) / (SIZE * 3f);
        if (Math.hypot(x - cellCenterX(column), y - cellCenterY(row)) > radius) return;
        selected[row][column] = true;
        pattern.add(new Cell(row, column));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = wrong ? Color.RED : Color.rgb(0x3F, 0x51, 0xB5);
        linePaint.setColor(color);
        if (!inStealthMode) {
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1), b = pattern.get(i);
                canvas.drawLine(cellCenterX(a.column), cellCenterY(a.row), cellCenterX(b.column), cellCenterY(b.row), linePaint);
            }
        }
        // Dots are drawn at an eighth of a cell, 300 / 24 = 12.5 px, smaller than the hit area.
        float radius = Math.min(getWidth(), getHeight()) / (SIZE * 8f);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                dotPaint.setColor(selected[row][column] && !inStealthMode ? color : Color.GRAY);
                canvas.drawCircle(cellCenterX(column), cellCenterY(row), radius, dotPaint);
            }
        }
    }
}
