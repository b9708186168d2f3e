package com.beldavia.picture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Overlay over the camera preview: darkens everything outside the capture rectangle and draws a
 * frame around it.
 */
public class FocusOverlayView extends View {

    private final int viewWidth;
    private final int viewHeight;
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect centerRect;

    public FocusOverlayView(Context context, int width, int height) {
        super(context);
        this.viewWidth = width;
        this.viewHeight = height;
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the capture rectangle, in this view's coordinates, and redraws.
     */
    public void setCenterRect(Rect rect) {
        this.centerRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerRect == null) {
            return;
        }
        // The mask is drawn as four bands around the rectangle, clipped to the view's size.
        canvas.drawRect(0, 0, viewWidth, centerRect.top, maskPaint);
        canvas.drawRect(0, centerRect.bottom, viewWidth, viewHeight, maskPaint);
        canvas.drawRect(0, centerRect.top, centerRect.left, centerRect.bottom, maskPaint);
        canvas.drawRect(centerRect.right, centerRect.top, viewWidth, centerRect.bottom, maskPaint);
        float inset = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(centerRect.left + inset, centerRect.top + inset,
                centerRect.right - inset, centerRect.bottom - inset, framePaint);
    }
}
