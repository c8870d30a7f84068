/*
 * A view that paints one bitmap, unscaled, at its top-left corner; GameEngine draws into that
 * bitmap through getBitmap and then invalidates the view.
 */
package com.dralatec.lostfrog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The game's screen: shows the engine's frame at its top left.
 */
public class GameCanvas extends View {
    private final int width, height;
    private final Bitmap bitmap;
    private final Paint paint;

    public GameCanvas(Context context, int width, int height, Bitmap bitmap, int paintFlags) {
        super(context);
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        paint = new Paint(paintFlags);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so layout can neither shrink nor stretch the
        // view.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
