/*
 * Draws a 3x3 pattern grid and builds the user's pattern from touch events. onTouchEvent starts a
 * stroke on down, feeds every historical and current move point to addCellAt, and reports on up or
 * clears on cancel. addCellAt maps a point to a cell and inserts any skipped middle cell. addCell
 * updates both pattern (the order) and selected (membership) so they stay in step. onDraw reads
 * those same fields plus the last touch point, and cell sizes come from onSizeChanged, so nothing
 * is hit or drawn before layout.
 */
package org.syvarel.hybridx.views.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that the user joins with one stroke. Cells are added as the finger passes
 * over them; a cell that the stroke jumps over in a straight line is added first. The listener
 * hears the stroke's start, each added cell, and the finished pattern on lifting the finger.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid, by row and column (0 to 2).
     */
    public static final class Cell {
        /**
         * Nine shared instances created once. of returns them, so cells compare by identity, and
         * indexes outside 0 to 2 throw.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface PatternListener {
        void onPatternStart();

        /**
         * The stroke was cancelled before it ended.
         */
        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Correct draws the pattern in the normal colour, Wrong in the error colour.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    private static final int COLOR_DOT = Color.parseColor("#9E9E9E");
    private static final int COLOR_CORRECT = Color.parseColor("#1E6FD9");
    private static final int COLOR_WRONG = Color.parseColor("#D32F2F");

    /**
     * Cells in drawing order; at most nine, since selected blocks repeats.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    /**
     * Indexed [row][column] for constant-time membership checks. It is changed only together with
     * pattern, in addCell and clearPattern.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True between a down and its up or cancel; moves and ups outside a stroke are ignored.
     */
    private boolean inProgress;
    private boolean tactileFeedbackEnabled = true;
    /**
     * The last touch point, used only to draw the trailing line to the finger while inProgress.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;
    /**
     * Zero until onSizeChanged runs, and rowOrColumn finds no cell while the size is zero.
     */
    private float cellWidth;
    private float cellHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 6dp stroke converted to pixels with the screen density.
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Removes the drawn pattern without telling the listener.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        // Also resets to Correct, so a Wrong display lasts only until the next clear or touch.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Keeps the view square using the smaller offered size; for example, 1080 by 1500 becomes
        // 1080 by 1080.
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each cell is a third of the padded area; for example, width 330 with 15 padding on each
        // side gives 100.
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // Left padding, plus the whole cells before this column, plus half a cell.
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    /**
     * The cell whose dot area (the middle 60% of its square) holds the point, or null.
     */
    private Cell cellAt(float x, float y) {
        int row = rowOrColumn(y - getPaddingTop(), cellHeight);
        int column = rowOrColumn(x - getPaddingLeft(), cellWidth);
        return row < 0 || column < 0 ? null : Cell.of(row, column);
    }

    private static int rowOrColumn(float offset, float size) {
        if (size <= 0) return -1;
        for (int i = 0; i < 3; i++) {
            float middle = i * size + size / 2f;
            // With size 100, cell 1's middle is 150 and it accepts offsets 120 to 180. An offset
            // of 100 lies in the gap between cells and misses.
            if (Math.abs(offset - middle) <= size * 0.3f) return i;
        }
        return -1;
    }

    private boolean addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        // Points in the gaps and cells already taken add nothing, so passing back over a dot does
        // not repeat it.
        if (cell == null || selected[cell.getRow()][cell.getColumn()]) return false;
        if (!pattern.isEmpty()) {
            // A straight stroke over a dot (e.g. from the first to the third of a row) takes it too.
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Only jumps where neither offset is 1 get a middle cell: (0,0) to (0,2) gives middle
            // (0,1), and (0,0) to (2,2) gives middle (1,1). (0,0) to (1,2) has dRow 1, so nothing
            // is inserted.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                // The middle is added before the target so the order follows the stroke; a middle
                // already used is passed over.
                if (!selected[middle.getRow()][middle.getColumn()]) addCell(middle);
            }
        }
        addCell(cell);
        if (tactileFeedbackEnabled) {
            // FLAG_IGNORE_GLOBAL_SETTING gives feedback even when the system setting is off. Only
            // the target cell triggers it, not an inserted middle.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return true;
    }

    private void addCell(Cell cell) {
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        // The listener gets a copy, so it can keep the list while the view keeps changing its own.
        if (listener != null) listener.onPatternCellAdded(new ArrayList<>(pattern));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not consume touches.
        if (!isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts afresh, clearing any earlier result and its Wrong colour.
                clearPattern();
                inProgress = true;
                if (listener != null) listener.onPatternStart();
                addCellAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress) return true;
                // Points batched between two move events are replayed in order, so a fast swipe
                // still passes through every dot it crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (!inProgress) return true;
                inProgress = false;
                // A stroke that touched no dot ends without any report.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!inProgress) return true;
                inProgress = false;
                // State is reset before the listener is called, so it sees an empty grid.
                clearPattern();
                if (listener != null) listener.onPatternCleared();
                break;
            default:
                // Other actions, such as extra pointers, change nothing and skip the redraw.
                return true;
        }
        // Also stored on up, where inProgress is already false, so onDraw does not draw the
        // trailing line.
        inProgressX = x;
        inProgressY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // The ring radius is 30% of the smaller cell side, the same reach as the hit zone in
        // rowOrColumn.
        float radius = Math.min(cellWidth, cellHeight) * 0.3f;
        if (!pattern.isEmpty()) {
            // The shared Path is rebuilt from the first cell on every draw.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float cx = centerX(cell.getColumn());
                float cy = centerY(cell.getRow());
                if (i == 0) path.moveTo(cx, cy);
                else path.lineTo(cx, cy);
            }
            if (inProgress) path.lineTo(inProgressX, inProgressY);
            pathPaint.setColor(color);
            // Alpha is set after setColor, because setColor replaces it.
            pathPaint.setAlpha(128);
            canvas.drawPath(path, pathPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = selected[row][column];
                float cx = centerX(column);
                float cy = centerY(row);
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setColor(on ? color : COLOR_DOT);
                // A selected dot is a filled centre a third of the radius wide in the mode colour,
                // plus a ring; an unselected dot is a quarter-radius fill in COLOR_DOT.
                canvas.drawCircle(cx, cy, on ? radius / 3f : radius / 4f, dotPaint);
                if (on) {
                    dotPaint.setStyle(Paint.Style.STROKE);
                    dotPaint.setStrokeWidth(radius / 8f);
                    canvas.drawCircle(cx, cy, radius, dotPaint);
                }
            }
        }
    }
}
