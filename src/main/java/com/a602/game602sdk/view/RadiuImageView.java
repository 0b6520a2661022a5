/*
 * An ImageView that clips its drawing to a rounded rectangle. setRadiu turns a dp radius into
 * pixels and redraws, and onDraw clips to that radius before the image is drawn.
 */
package com.a602.game602sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners.
 */
public class RadiuImageView extends ImageView {
    private float radius;

    public RadiuImageView(Context context) {
        super(context);
    }

    public RadiuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param radiu corner radius in dp
     */
    public void setRadiu(Context context, int radiu) {
        // The radius is kept in pixels, so 8 dp at density 3 is stored as 24.
        radius = radiu * context.getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At the default radius of 0 no clip is made, and the view draws as a plain ImageView.
        if (radius > 0) {
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            // The clip must be set before super.onDraw, or the image would be drawn outside the
            // rounded corners.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
