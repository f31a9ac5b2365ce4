/*
 * Wraps one recognized text block as an overlay graphic whose draw does nothing, so an instance
 * only carries the block; the one-argument constructor leaves the block null.
 */
package com.dalvifen.dictbox.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.text.TextBlock;

/**
 * Graphic instance holding a recognized TextBlock within an associated graphic overlay view.
 * Drawing is currently a no-op.
 */
public class TextGraphic extends GraphicOverlay.Graphic {

    private final TextBlock textBlock;

    /**
     * Static and shared by every instance; the first two-argument constructor creates it and later
     * ones reuse it.
     */
    private static Paint paint;

    TextGraphic(GraphicOverlay overlay) {
        super(overlay);
        textBlock = null;
    }

    TextGraphic(GraphicOverlay overlay, TextBlock textBlock) {
        super(overlay);

        this.textBlock = textBlock;
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2.0f);
            paint.setTextSize(30.0f);
        }


        update();
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
