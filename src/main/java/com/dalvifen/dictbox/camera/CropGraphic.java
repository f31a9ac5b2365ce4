package com.dalvifen.dictbox.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The outline of a box on the overlay, in the overlay's pixels: where the text to read should be.
 */
public class CropGraphic extends GraphicOverlay.Graphic {
    private final RectF box;
    private final Paint paint = new Paint();

    public CropGraphic(GraphicOverlay overlay, RectF box) {
        super(overlay);
        this.box = box;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(box, paint);
    }
}
